/* Stand-in for Eclipse CDT's org.eclipse.cdt.ui.CUIPlugin: the texts of the CDT user interface, "!key!" for a missing one. */
package org.eclipse.cdt.ui;

import java.util.Map;

public class CUIPlugin {
	private static final Map<String, String> RESOURCES = Map.of("CProjectWizard", "C/C++ Project"); //$NON-NLS-1$ //$NON-NLS-2$

	public static String getResourceString(String key) {
		return RESOURCES.getOrDefault(key, '!' + key + '!');
	}
}
