/* Stand-in for NXP MCUXpresso's ICortex: an Arm Cortex core and the floating-point unit it has. */
package com.nxp.mcuxpresso.core.models.cortex;

public interface ICortex {
	/**
	 * @param fpName an FPU type as the Quickstart entries name it: the FPU's name and its ABI, e.g. FPv4-SP-D16-Hard
	 * @return whether the core has that FPU
	 */
	boolean isFPUEnabled(String fpName);
}
