/*
 * Sets up an XML-script import wizard for new C projects, labelled with the product name, whose
 * selection page is built with a case-insensitive "c" pattern.
 */
package com.fenvavio.quickstart.wizard;

import com.fenvavio.quickstart.views.wizards.advimport.IImportXMLSelectionPage;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLScriptWizard;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLSelectionPage;
import com.fenvavio.quickstart.views.wizards.wizlist.WizList;
import com.fenvavio.utils.config.ProductConfiguration;

public class QSNewCProjectWizard extends ImportXMLScriptWizard {

	public QSNewCProjectWizard() {
		// The product name fills both strings, e.g. "X" gives "New X C Project".
		super(String.format("New %s C Project", ProductConfiguration.getProductName()), 
				String.format("Create a new %s C Project", ProductConfiguration.getProductName()), false);
	}
	
	@Override
	protected IImportXMLSelectionPage getSelectionPage() {
		// Each call builds a fresh page and WizList; "(?i)c" matches "c" or "C".
		return new ImportXMLSelectionPage(title, description, getWizardHome(), new WizList(), "(?i)c", cv);
	}
}
