/*
 * Provides a base for import actions that keep a title, the workbench and a silent flag.
 * findProject resolves the project to use, and runWizard shows a JFace wizard on the workbench's
 * active shell at a minimum size of 470 by 550 pixels. Only setSilent changes the silent flag
 * after construction.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractImportXML {
	protected static final int SIZING_WIZARD_WIDTH= 470;
	protected static final int SIZING_WIZARD_HEIGHT= 550;
	
	protected String title;
	private final IWorkbench workbench;

	protected boolean silent;
	
	
	/**
	 * The shell argument is not stored; runWizard takes its parent from getShell when it runs, and
	 * silent starts as false.
	 */
	protected AbstractImportXML(String title, IWorkbench workbench, Shell shell) {
		this(title, workbench, false);
	}

	protected AbstractImportXML(String title, IWorkbench workbench, boolean silent) {
		this.title= title;
		this.workbench= workbench;
		this.silent = silent;
	}
	
	
	/**
	 * A non-empty name wins: workspace projects are matched by exact, case-sensitive name, and no
	 * match returns null even when selectedProject is set. A null or empty name returns
	 * selectedProject as given.
	 */
	protected IProject findProject(IProject selectedProject, String project) {
		// Check the provided project before we go looking for anything
		if ( (project != null) && !project.isEmpty() ) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject p: projects) {
				if (p.getName().equals(project))
					return p;;
			}		
			return null;
		}
		
		return selectedProject;
	}

	protected IProject findProject(String project) {
		return findProject(null, project);
	}

	/**
	 * Returns the help context Id to use.
	 */
	protected static final String getImportHelpContextId() {
		return "org.eclipse.ui.import_wizard_context";
	}
	
	/**
	 * Display.getActiveShell returns null when no shell of this display is active, so the dialog
	 * may then open with no parent.
	 */
	protected Shell getShell() {
		return workbench.getDisplay().getActiveShell();
	}
	
	protected IWorkbench getWorkbench() {
		return workbench;	
	}
	
	/**
	 * create() must come first so the dialog shell exists before its size is read. Each dimension
	 * only grows, so a 400 by 600 default becomes 470 by 600. The return value is open()'s result
	 * code.
	 */
	protected int runWizard(Wizard wizard) {
		WizardDialog wizDialog= new WizardDialog(getShell(), wizard);
		wizDialog.create();
		Point defaultSize = wizDialog.getShell().getSize();
		wizDialog.getShell().setSize(Math.max(defaultSize.x, SIZING_WIZARD_WIDTH),  Math.max(defaultSize.y, SIZING_WIZARD_HEIGHT));
		return wizDialog.open();		
	}


	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	
}
