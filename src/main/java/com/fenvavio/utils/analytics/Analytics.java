package com.fenvavio.utils.analytics;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Usage records. The product reports them to no server: each is written to the plug-in's trace (the debug option
 * "&lt;plug-in id&gt;/debug").
 */
public class Analytics {
	/**
	 * Record a project made by the project wizard
	 */
	public static void actionLPCWizard(String boardId, String pkg, String library, Boolean semihost, boolean cpp, String lpcOpenDevice) {
		trace(String.format("wizard project: board=%s package=%s library=%s semihost=%s cpp=%s lpcopen=%s", //$NON-NLS-1$
				boardId, pkg, library, semihost, cpp, lpcOpenDevice));
	}

	private static void trace(String record) {
		Bundle bundle = FrameworkUtil.getBundle(Analytics.class);
		if ("true".equalsIgnoreCase(Platform.getDebugOption(bundle.getSymbolicName() + "/debug"))) { //$NON-NLS-1$ //$NON-NLS-2$
			ILog.of(bundle).info(record);
		}
	}
}
