/* Stand-in for Eclipse CDT's internal org.eclipse.cdt.internal.ui.newui.Messages: the new-project wizard's default texts. */
package org.eclipse.cdt.internal.ui.newui;

public class Messages {
	public static String NewModelProjectWizard_4 = "C/C++ Project"; //$NON-NLS-1$
	public static String NewModelProjectWizard_5 = "Create a C/C++ project of the selected type"; //$NON-NLS-1$
}
