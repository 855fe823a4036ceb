/* Stand-in for NXP MCUXpresso's IDebugProbe: a debug probe found on the host, served by one launch-configuration handler. */
package com.nxp.mcuxpresso.core.debug.launch;

public interface IDebugProbe {
	ILaunchConfigHandler getHandler();
}
