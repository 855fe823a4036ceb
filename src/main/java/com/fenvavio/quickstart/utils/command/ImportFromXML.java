/*
 * Command handler that opens the import-from-XML wizard in a dialog parented on the active shell,
 * initialised with an empty selection. The dialog's return code is ignored and nothing is revealed
 * afterwards; any exception from creating, initialising or running the wizard is reported through
 * the plugin activator, and execute returns null.
 */
package com.fenvavio.quickstart.utils.command;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.wizards.advimport.ImportFromXMLWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportFromXML extends AbstractToolHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveShell(event);
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;

		try {
			ImportFromXMLWizard wizard = new ImportFromXMLWizard();
			IWorkbench workbench = PlatformUI.getWorkbench();
			wizard.init(workbench, selectionToPass);
			runWizard(wizard);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		return null;
	}
}
