/* Stand-in for NXP MCUXpresso's CortexDatabase: the Arm Cortex-M cores that the parts of the Quickstart part database
 * use (data/parts.xml of the plug-in), named as the parts name them, each with its floating-point unit or none. */
package com.nxp.mcuxpresso.core.models.cortex;

import java.util.Locale;
import java.util.Map;

public class CortexDatabase {
	private static final CortexDatabase INSTANCE = new CortexDatabase();

	private final Map<String, ICortex> cores = Map.of("cm0plus", withFPU(null), "cm3", withFPU(null), //$NON-NLS-1$ //$NON-NLS-2$
			"cm4", withFPU("FPv4-SP-D16"), "cm33", withFPU("FPv5-SP-D16")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static CortexDatabase getInstance() {
		return INSTANCE;
	}

	/**
	 * @param core the core as a part names it, e.g. cm4
	 * @return the core, null when unknown
	 */
	public ICortex getCortex(String core) {
		return core == null ? null : cores.get(core.toLowerCase(Locale.ROOT));
	}

	private static ICortex withFPU(String fpu) {
		return fpName -> fpu != null && fpName != null && fpName.startsWith(fpu);
	}
}
