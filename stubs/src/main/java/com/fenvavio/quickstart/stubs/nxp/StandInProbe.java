/* Part of the stand-in for NXP MCUXpresso's debug support: a debug probe attached to the host, known by its kind
 * (its handler) and its serial number, with the flash memory of the target it is connected to. */
package com.fenvavio.quickstart.stubs.nxp;

import com.nxp.mcuxpresso.core.debug.launch.AbstractDebugProbe;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;

public class StandInProbe extends AbstractDebugProbe {
	private final ProbeHandler handler;
	private final String serial;
	private byte[] flash = new byte[0];

	StandInProbe(ProbeHandler handler, String serial) {
		this.handler = handler;
		this.serial = serial;
	}

	@Override
	public ILaunchConfigHandler getHandler() {
		return handler;
	}

	public String getSerial() {
		return serial;
	}

	/** Erases the whole flash of the target */
	public synchronized void massErase() {
		flash = new byte[0];
	}

	/** Writes the program into the flash of the target */
	public synchronized void program(byte[] program) {
		flash = program.clone();
	}

	/** @return what the flash of the target holds */
	public synchronized byte[] getFlash() {
		return flash.clone();
	}

	@Override
	public String toString() {
		return handler.getProbeName() + " probe (serial " + serial + ')'; //$NON-NLS-1$
	}
}
