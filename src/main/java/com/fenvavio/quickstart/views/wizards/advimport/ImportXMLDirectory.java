package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.views.helpers.ImportDetails;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbench;

/**
 * Powerpacks on Directories (as opposed to individual files)
 * 
 * Either create 1 project per file, or combine into 1 project
 * 
 * 
 */
public class ImportXMLDirectory extends AbstractImportXML {

	public ImportXMLDirectory(String title, IWorkbench workbench, boolean silent) {
		super(title, workbench, silent);
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.wizards.advimport.AbstractImportXML#process(com.fenvavio.quickstart.views.helpers.ImportDetails, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public ImportStatus process(ImportDetails settings, IProgressMonitor monitor) {
		// TODO - implement: loop over files in directory, import each separately
		
		return null;
	}

}
