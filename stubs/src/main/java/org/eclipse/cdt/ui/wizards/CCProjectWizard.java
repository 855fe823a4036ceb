/* Stand-in for Eclipse CDT's CCProjectWizard: the new C++ project wizard. */
package org.eclipse.cdt.ui.wizards;

public class CCProjectWizard extends CDTCommonProjectWizard {
	public CCProjectWizard() {
		super(true);
	}
}
