/* Stand-in for Eclipse CDT's NewHeaderFileCreationWizard: creates a C/C++ header file, with its include guard, in the
 * selected project or folder. */
package org.eclipse.cdt.ui.wizards;

public class NewHeaderFileCreationWizard extends NewSourceFileCreationWizard {
	public NewHeaderFileCreationWizard() {
		super("Header", ".h"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getContents(String fileName) {
		String guard = fileName.toUpperCase().replaceAll("[^A-Z0-9]", "_") + '_'; //$NON-NLS-1$ //$NON-NLS-2$
		return super.getContents(fileName) + "#ifndef " + guard + "\n#define " + guard + "\n\n#endif /* " + guard + " */\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
