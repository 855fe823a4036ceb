/*
 * Command handler that runs the Smart Import wizard, seeded with the vendor and package
 * preferences from TargetConfig, then reveals a file from the projects the wizard created. The
 * active shell is stored before runWizard because the dialog is parented on it. Only an OK result
 * leads to showResource; exceptions are reported through the activator.
 */
package com.fenvavio.quickstart.utils.command;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLScriptWizard;
import com.fenvavio.quickstart.views.wizards.wizlist.WizList;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command Handler for the Smart Import wizard.
 *
 */
public class SmartImportWizard extends AbstractToolHandler {
	/**
	 * Constructor.
	 */
	public SmartImportWizard() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
		// Read once per execution and passed straight into the wizard constructor.
		String vendor = TargetConfig.getVendorPref();
		String part = TargetConfig.getPackagePref();

		shell = HandlerUtil.getActiveShell(event);
		// The wizard starts with an empty selection regardless of what is selected in the
		// workbench.
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;

		try {
		    // Stays null, so the wizard is given no list.
		    WizList wizList = null;
			ImportXMLScriptWizard wizard = new ImportXMLScriptWizard("Smart Import wizard", "Smart Import wizard", vendor, part, null, null, false, wizList, null);
			IWorkbench workbench = PlatformUI.getWorkbench();
			wizard.init(workbench, selectionToPass);
			int result = runWizard(wizard);
			// Cancelling or closing the dialog skips the reveal step.
			if (result == Window.OK) {
	            List<?> list = wizard.getCreatedProjects();
				// With ".*" any name matches, so the first accessible file found in the first C or
				// C++ project of the list is revealed.
				showResource(list, IResource.FILE, ".*");
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		// The handler has no result value to return.
		return null;
	}
}
