/*
 * A wizard page that passes its page name, with null as the second argument, to GadgetWizardPage.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.utils.dialogs.GadgetWizardPage;

public class QSExampleSelectionPage2 extends GadgetWizardPage {

	boolean initialized = false;
	
	public QSExampleSelectionPage2(String pageName) {
		super(pageName, null);
	}

}
