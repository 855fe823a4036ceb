/* Part of the stand-in for NXP MCUXpresso's debug support: a debug probe attached to the host, known by its kind
 * (its handler) and its serial number. */
package com.fenvavio.quickstart.stubs.nxp;

import com.nxp.mcuxpresso.core.debug.launch.AbstractDebugProbe;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;

public class StandInProbe extends AbstractDebugProbe {
	private final ProbeHandler handler;
	private final String serial;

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

	@Override
	public String toString() {
		return handler.getProbeName() + " probe (serial " + serial + ')'; //$NON-NLS-1$
	}
}
