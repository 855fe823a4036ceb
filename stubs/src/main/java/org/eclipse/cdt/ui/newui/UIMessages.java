/* Stand-in for Eclipse CDT's org.eclipse.cdt.ui.newui.UIMessages: texts of CDT's new-project pages, "!key!" for a missing one. */
package org.eclipse.cdt.ui.newui;

import java.util.Map;

public class UIMessages {
	private static final Map<String, String> MESSAGES = Map.of("ProjectContentsArea.4", "A location must be specified"); //$NON-NLS-1$ //$NON-NLS-2$

	public static String getString(String key) {
		return MESSAGES.getOrDefault(key, '!' + key + '!');
	}
}
