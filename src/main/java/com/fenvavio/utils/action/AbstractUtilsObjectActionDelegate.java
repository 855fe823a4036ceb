package com.fenvavio.utils.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * A popup-menu action on a selected resource: runs {@link #runAction(IAction, IProject, IResource)} with it.
 */
public abstract class AbstractUtilsObjectActionDelegate implements IObjectActionDelegate {
	private IWorkbenchPart part;
	private ISelection selection;

	/**
	 * Runs the action on the selected resource.
	 */
	protected abstract void runAction(IAction action, IProject project, IResource resource);

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	@Override
	public void selectionChanged(IAction action, ISelection newSelection) {
		selection = newSelection;
	}

	@Override
	public void run(IAction action) {
		if (selection instanceof IStructuredSelection sel && !sel.isEmpty()) {
			IResource resource = Adapters.adapt(sel.getFirstElement(), IResource.class);
			if (resource != null) {
				runAction(action, resource.getProject(), resource);
			}
		}
	}

	/**
	 * @return the shell of the part the action runs in, or the workbench's
	 */
	protected Shell getShell() {
		return part != null ? part.getSite().getShell() : PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
	}
}
