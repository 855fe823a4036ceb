package com.fenvavio.utils.help;

import org.eclipse.ui.PlatformUI;

/**
 * Shows help through the workbench help system.
 */
public class HelpContextHelper {
	/**
	 * @param id a help context id, or the path of a help resource ("/plugin/topic.html")
	 */
	public static void displayHelp(String id) {
		if (id.indexOf('/') >= 0) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(id);
		} else {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(id);
		}
	}
}
