package com.fenvavio.utils.script;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * A handler of script actions, registered through the extension point com.fenvavio.quickstart.scripthandlers.
 */
public abstract class AbstractScriptActionHandler {
	/**
	 * @return true when this handler runs the action with these parameters
	 */
	public abstract boolean canRunAction(IScriptHub hub, String action, String[] params);

	/**
	 * Run the action
	 */
	public abstract IStatus runAction(IScriptHub hub, String action, String[] params);

	/**
	 * @return the workspace project of that name, null when there is none
	 */
	protected IProject getProject(String name) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.exists() ? project : null;
	}

	/**
	 * Execute the command on the UI thread
	 */
	protected void executeCommand(String commandId) throws Exception {
		Exception[] failure = new Exception[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
