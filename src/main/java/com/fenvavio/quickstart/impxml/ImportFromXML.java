/*
 * Runs a batch of import commands through the inherited BatchImport command executor, passing null
 * for fixed sources, fixed gadgets and forced gadget, with the caller's progress monitor.
 */
package com.fenvavio.quickstart.impxml;

import com.fenvavio.quickstart.views.wizards.advimport.BatchImport;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportFromXML extends BatchImport {
		
	public boolean importXML( String[] allCommands, IProgressMonitor monitor ) {
		return executeCommands( allCommands, null, null, null, monitor );
	}
	
	/**
	 * Delegates unchanged, so behaviour and result match BatchImport.
	 */
	@Override
	public boolean executeCommands( String[] allCommands, String[] fixedSources, String[] fixedGadgets, String forceGadget, IProgressMonitor monitor ) {
		return super.executeCommands( allCommands, fixedSources, fixedGadgets, forceGadget, monitor );
	}
}
