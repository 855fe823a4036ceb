/* Stand-in for Eclipse CDT's CProjectWizard: the new C project wizard. */
package org.eclipse.cdt.ui.wizards;

public class CProjectWizard extends CDTCommonProjectWizard {
	public CProjectWizard() {
		super(false);
	}
}
