package com.fenvavio.utils.general;

import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;

/**
 * The source of the debug event that the debugger fires when the target stops.
 */
public interface ICRTDebugEventInfoStop {
	/**
	 * @return the frame the target stopped in
	 */
	MIFrame getFrame();
}
