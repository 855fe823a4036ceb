/*
 * Runs a single-page import wizard that reads an XML settings file chosen on ImportFromXMLPage and
 * hands it to a project or workspace importer. init records the workbench and any project found in
 * the selection. performFinish later wraps doFinishInUIThread in a runnable and executes it on the
 * UI thread through the workbench progress service. Failures end as a reported exception and a
 * false result, so the wizard stays open.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressService;

public class ImportFromXMLWizard extends Wizard implements IImportWizard {
	private ImportFromXMLPage browsePage;
	IWorkbench workbench;
	private IProject selectedProject;

	public ImportFromXMLWizard() {
		super();
	}

	@Override
	public void addPages() {
		browsePage = new ImportFromXMLPage();
		this.addPage(browsePage);
	}

	/**
	 * Picks the importer from the settings kind: project imports receive selectedProject, which
	 * stays null when the selection held no project resource, and settings that are neither kind
	 * only show a message.
	 */
	void doFinishInUIThread(IWorkbench wbench, IProgressMonitor monitor) {	
		ImportDetails settings = browsePage.getImportDetails();
		
		if (settings != null) {
			// Process the settings
			if (settings.isProject()) {
				new ImportXMLProject(getWindowTitle(), wbench, settings.getSilent()).process(selectedProject, settings, monitor);			
			}
			else if (settings.isWorkspace()){
				new ImportXMLWorkspace(getWindowTitle(), wbench, settings.getSilent()).process(settings, monitor);
			} else {
				// Unsupported
				Reporter.showMessageBox(Messages.getString("ImportFromXMLWizard.0"), Messages.getString("ImportFromXMLWizard.1"), MessageDialog.INFORMATION);
			}
		}
		settings = null;
	}

	/**
	 * Must run before performFinish, which reads workbench without a null check.
	 */
	public void init(IWorkbench wbench, IStructuredSelection selection) {
		workbench = wbench;
		IResource res = Utils.getProjectResource(selection);
		if (res != null) {
			selectedProject = res.getProject();
		}
	}

	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public boolean performFinish() {
		// Create the import project operation to be run in a workspace runnable
		// in case we run from a non-UI thread.
		//  This will allow it to run in the UI Thread.

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			// Any exception, runtime ones included, is wrapped so performFinish's
			// InvocationTargetException branch reports it.
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinishInUIThread(workbench, monitor);
				} catch (Exception e) {
					Activator.getDefault().trace(e);
					throw new InvocationTargetException(e);
				}
			}
		};

		
		IProgressService ps = workbench.getProgressService();
		try {
			// Uses the progress service itself as the runnable context and passes no scheduling
			// rule.
			ps.runInUI(ps, runnable, null);
		} catch (InvocationTargetException e) {
			Activator.getDefault().reportException(e);	
			Activator.getDefault().trace(e.getTargetException().getClass().getSimpleName());

			e.getTargetException().printStackTrace();
			// Returning false leaves the wizard open after a failed import.
			return false;
		} catch (Exception e) {
			Activator.getDefault().log(e);
			return false;
		}


		return true;
	}
}
