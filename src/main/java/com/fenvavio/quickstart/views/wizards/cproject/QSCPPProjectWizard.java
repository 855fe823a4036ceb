/*
 * Customises the CDT C++ project wizard with a caller-supplied title, description, project name,
 * optional location and silent flag, all passed to a single QSCDTMainWizardPage.
 */
package com.fenvavio.quickstart.views.wizards.cproject;

import java.net.URI;

import org.eclipse.cdt.internal.ui.newui.Messages;
import org.eclipse.cdt.ui.wizards.CCProjectWizard;

@SuppressWarnings("restriction")
public class QSCPPProjectWizard extends CCProjectWizard {
	private final String titleMessage;
	private final String selectionMessage;
	private final String projectName;
	private final boolean silent;
	private final String description;
	private final URI location;

	public QSCPPProjectWizard(String titleMsg, String selectionMsg, String projectName, String description, boolean silent) {
		// Passes a null location to the main page.
		this(titleMsg, selectionMsg, projectName, description, null, silent);
	}
	
	public QSCPPProjectWizard(String titleMsg, String selectionMsg, String projectName, String description, URI location, boolean silent) {
		super();
        titleMessage = titleMsg;
        selectionMessage = selectionMsg;
        this.projectName = projectName;
        this.description = description;
		this.silent = silent;
		this.location = location;
	}
	

    @Override
    public void addPages() {
		// Falls back to CDT's stock title when none is given.
		String title = (titleMessage == null ? Messages.NewModelProjectWizard_4 : titleMessage);
		String desc;
		// An explicit description wins; otherwise a selection message "Foo" yields "Create project
		// from Foo", and with neither the stock CDT text is used.
		if (description == null)
			desc = (selectionMessage == null ? Messages.NewModelProjectWizard_5 :
				  String.format("Create project from %1$s", selectionMessage));
		else
			desc = description;
		// Assigns the inherited main-page field.
		fMainPage = new QSCDTMainWizardPage(selectionMessage, projectName, location, silent);
		fMainPage.setTitle(title);
		fMainPage.setDescription(desc);
        addPage(fMainPage);
    }

    
}
