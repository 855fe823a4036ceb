package com.fenvavio.utils.general;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * The version of the Eclipse platform the product runs on.
 */
public class CRTVersion {
	/** The workbench bundle's version in Eclipse 4.3 (Kepler) */
	private static final int KEPLER_WORKBENCH_MINOR = 105;

	/**
	 * @return whether the platform is Eclipse 4.3 (Kepler), whose pages have some controls in other places
	 */
	public static boolean isKepler() {
		Bundle workbench = Platform.getBundle("org.eclipse.ui.workbench"); //$NON-NLS-1$
		Version version = workbench == null ? Version.emptyVersion : workbench.getVersion();
		return version.getMajor() == 3 && version.getMinor() == KEPLER_WORKBENCH_MINOR;
	}
}
