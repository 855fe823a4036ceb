/*
 * Runs a file system import into a workspace project, optionally preceded by a page for choosing
 * the target container. addPages builds that optional QSContainerSelectionPage and then the main
 * import page, passing the import types and, without a container page, a container taken from the
 * project's location. Finishing delegates the import to the main page; cancelling always returns
 * true.
 */
package com.fenvavio.quickstart.views.wizards.files;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.FileSystemImportWizard;

public class QSFileSystemImportWizard extends FileSystemImportWizard
{

	private IWorkbench workbench;
	private IStructuredSelection selection;
	private final IProject project;
	private final File root;
	/**
	 * When true, the container page comes first and sets the main page's target from its browse
	 * button; when false, addPages sets the target itself.
	 */
	private final boolean showContainerPage;

	private QSWizardFileSystemResourceImportPage1 mainPage;
	private QSContainerSelectionPage firstPage;
	private final String[] importTypes;

	public QSFileSystemImportWizard(final IProject project, final File root,
			final String[] importTypes, final boolean showContainerPage)
	{
		this.project = project;
		this.root = root;
		this.importTypes = importTypes;
		this.showContainerPage = showContainerPage;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages()
	{
		if (showContainerPage)
		{
			firstPage = new QSContainerSelectionPage(project);
			addPage(firstPage);
		}
		
		// Uses the workbench and selection saved by init, so init has to run before addPages or
		// both are null.
		mainPage = new QSWizardFileSystemResourceImportPage1(workbench,
				selection, root, showContainerPage);
		if (importTypes != null)
		{
			mainPage.setImportTypes(importTypes);
		}
		
		if (!showContainerPage)
		{
			IPath loc = project.getLocation();
			mainPage.setContainer(loc.makeRelative());
		}
		
		addPage(mainPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.wizard.IWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(final IWorkbench aworkbench,
			final IStructuredSelection currentSelection)
	{
		super.init(aworkbench, currentSelection);
		workbench = aworkbench;
		selection = currentSelection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	public boolean performCancel()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		return mainPage.finish();
	}
}
