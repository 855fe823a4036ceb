/*
 * Exposes a "debug project" action in workbench window menus and object context menus, enabling it
 * only when a project can be derived from the Project Explorer selection. selectionChanged works
 * out that project and stores it in a field, and run later hands it to a registered command as the
 * "selection" variable. The window stored by init is what run uses to reach the active part's
 * services, so init must precede run.
 */
package com.fenvavio.quickstart.actions;

import com.fenvavio.quickstart.utils.QSUtilDebug;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Action delegate for Quickstart debug.
 *
 */
public class DebugAction implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {

	// the selection from the project explorer
	private IProject project;
	/**
	 * Set only by init; selectionChanged reads the active workbench window instead.
	 */
	private IWorkbenchWindow window;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Starts false so that any selection not matching a branch below disables the action, even
		// though the project field keeps its earlier value.
		boolean	 enable = false;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		// The Project Explorer's own selection replaces the one passed in whenever that view is
		// open and has a selection provider, so the action follows the explorer rather than the
		// part that triggered the call.
		for (IViewReference ref : page.getViewReferences()) {
			if (ref.getId().equals("org.eclipse.ui.navigator.ProjectExplorer")) {
				IViewPart view = ref.getView(false);
				if ((view != null) && (view.getViewSite() != null)) {
					ISelectionProvider p = view.getViewSite().getSelectionProvider();
					if (p != null) {
						selection = p.getSelection();
					}
				}
			}
		}

		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection)selection).getFirstElement();
			// A single selected project is used directly. If two projects are selected, the first
			// is still an IResource, so the next branch takes it and getProject() returns that
			// same project.
			if ((element instanceof IProject) && (((IStructuredSelection)selection).size() == 1)) {
				project = (IProject) ((IStructuredSelection)selection).getFirstElement();
				enable = true;
			}
			else if (element instanceof IResource) {
				project = ((IResource)((IStructuredSelection)selection).getFirstElement()).getProject();
				enable = true;
			}
			else if (element instanceof ICElement) {
				// C model elements such as translation units are resolved through their C project
				// to the underlying workspace project.
				final ICElement ce = (ICElement) element;
				project = ce.getCProject().getProject();
				enable = true;
			}
		}
		// The final state also depends on QSUtilDebug, called with the project found above.
		enable = enable && QSUtilDebug.isEnabled(false, project);
		action.setEnabled(enable);
		if (enable && (project != null)) {
			// The tooltip names the project only while the action is enabled; otherwise it falls
			// back to the generic text.
			action.setToolTipText("Start debugging project '" + project.getName() + "' with the active build configuration");
		}
		else {
			action.setToolTipText("Start debugging the project with the active build configuration");
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		try {
			// getSite() depends on the window from init. If init was not called, the
			// NullPointerException is caught below and only logged.
			final IHandlerService handlerService = getSite().getService(IHandlerService.class);
			final ICommandService commandService = getSite().getService(ICommandService.class);
			final Command debugCommand = commandService.getCommand("com.fenvavio.quickstart.debug.toolbar.command");
			// A fresh SWT Event is enough here because the handler reads its input from the
			// evaluation context rather than the event.
			ExecutionEvent executionEvent = handlerService.createExecutionEvent(debugCommand, new Event());
			((IEvaluationContext) executionEvent.getApplicationContext()).addVariable("selection", new StructuredSelection(project));
			// executeWithChecks fails if the command is undefined, has no enabled handler or is
			// not enabled. These failures reach the catch block as exceptions.
			debugCommand.executeWithChecks(executionEvent);
		} catch (Exception e) {
	        Reporter.log(e);
		}
	}

	/**
	 * Resolves services from the active part of the stored window, so an active page and part must
	 * exist.
	 */
	private IServiceLocator getSite() {
		return window.getActivePage().getActivePart().getSite();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	@Override
	public void dispose() {
	}

}
