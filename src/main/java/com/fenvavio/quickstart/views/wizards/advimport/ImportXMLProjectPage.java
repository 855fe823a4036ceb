/*
 * Shows the standard new-project page inside a form-styled container, and treats the page as
 * complete when the import script gives an empty project name and none is typed. It rejects names
 * with spaces and hides Back when the previous page is a completed ImportXMLSelectionPage.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.utils.dialogs.LPCWizardPage;
import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class ImportXMLProjectPage extends WizardNewProjectCreationPage {

	/**
	 * Used only for its form and adapter helpers; its createControl builds nothing.
	 */
	private LPCWizardPage pageSupport = new LPCWizardPage("") {

		@Override
		public void createControl(Composite parent) {
		}
		};

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite simpleContainer = SWTUtils.createStandardComposite(parent, 1);
		// Host the standard page controls inside a form so they get the form look
		Composite comp = pageSupport.createForm(simpleContainer, "Project creation...");
		super.createControl(comp);
		pageSupport.adaptAll((Composite) getControl());
		// The outer container replaces the base page's control, so the form and the base controls
		// show inside it.
		setControl(simpleContainer);
		Dialog.applyDialogFont(simpleContainer);
	}
	
	/**
	 * A null title or description falls back to the localized defaults.
	 */
	public ImportXMLProjectPage(String title, String description)
	{
		super("NewStyleSelectionPage"); //$NON-NLS-1$
		// set the default title, if necessary
		if (title == null) {
			setTitle(Messages.getString("ImportXMLScriptPage.0")); //$NON-NLS-1$
		} else {
			setTitle(title);
		}
		// set the default description, if necessary
		if (description == null) {
			setDescription(Messages.getString("ImportXMLScriptPage.1")); //$NON-NLS-1$
		} else {
			setDescription(description);
		}
	}
	
	private String getProjectNameFromScript() {
		String projectName = null;
		IWizard wiz = getWizard();
		if (wiz instanceof ImportXMLScriptWizard) {
			ImportDetails details  = ((ImportXMLScriptWizard)wiz).getImportDetails();
			if (details != null) {
				projectName = details.getProjectName();
			}
		}
		return projectName;
	}
	
	/**
	 * False only when the script gives an empty project name and the field is blank, e.g. script
	 * "" and field "  "; a null script name or a typed name keeps the page.
	 */
	public boolean shouldPageBeDisplayed() {
		String scriptProjectName = getProjectNameFromScript();
		String pageProjectName = getProjectName();
		if (scriptProjectName != null && scriptProjectName.isEmpty() && pageProjectName == null)
			return false;
		return true;
	}
	
	@Override
	public boolean isPageComplete() {
		// A page that need not be shown counts as complete, so it cannot hold up the wizard.
		if (!shouldPageBeDisplayed()) {
			return true;
		} 
		return super.isPageComplete();
	}
	
	@Override
	public String getProjectName() {
		String projectName = super.getProjectName();
		// Blank or whitespace-only names become null.
		if (projectName.trim().isEmpty())
			projectName = null;
		return projectName;
	}
	
	@Override
	protected boolean validatePage() {
		// After the base checks pass, a name with a space such as "my project" fails with a plain
		// message instead of an error.
		boolean val = super.validatePage();
		if (val)
		{
			// Validate for spaces
			String projectFieldContents = getProjectName();
			if (projectFieldContents.contains(" ")){
				setErrorMessage(null);
				setMessage("Invalid project name - cannot contain spaces");
				val = false;
			}
		}
		
		return val;
	}
	
	@Override
	public IWizardPage getPreviousPage()
	{
		// No way back to a selection page that is already complete
		IWizardPage previous = super.getPreviousPage();
		if (previous instanceof ImportXMLSelectionPage) {
			if (previous.isPageComplete()) {
				// A null previous page disables the Back button.
				return null;
			}
		}
		return previous;
	}

}
