/* Stand-in for NXP MCUXpresso's AbstractDebugProbe: the base of the debug probes, with the filter of the probes that can
 * debug in this IDE (those whose handler is enabled). */
package com.nxp.mcuxpresso.core.debug.launch;

import java.util.function.Predicate;

public abstract class AbstractDebugProbe implements IDebugProbe {
	public static final Predicate<IDebugProbe> DEBUG_CAPABILITY_FILTER = probe -> probe.getHandler().isEnabled();
}
