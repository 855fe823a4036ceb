package com.fenvavio.quickstart.views.wizards.advimport;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Interface for the XML project wizard selection page.
 */
public interface IImportXMLSelectionPage extends IWizardPage {
	
}
