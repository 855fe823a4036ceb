package com.fenvavio.quickstart.views.wizards.wizlist;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWizard;

public interface INXPWizardFactory
{
	/**
	 * Used by the wizard to populate itself with any other wizards used within it.
	 * 
	 * @param parent the parent tree element
	 */
	public AbstractXMLElement getDynamicWizards(AbstractXMLElement parent);
	
	/**
	 * Creates the wizard.
	 * 
	 * @param selection the selection used to launch the wizard.
	 * @return the requested wizard.
	 */
	public IWorkbenchWizard createWizard(IStructuredSelection selection);
}
