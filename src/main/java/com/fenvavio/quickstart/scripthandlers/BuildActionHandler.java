/*
 * Script action handler that builds a named workspace project by selecting it in the project
 * explorer and then running the QuickStart build command, which acts on that selection.
 */
package com.fenvavio.quickstart.scripthandlers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.script.AbstractScriptActionHandler;
import com.fenvavio.utils.script.IScriptHub;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildActionHandler extends AbstractScriptActionHandler {
	private final String ACTION_NAME = "build"; //$NON-NLS-1$
	
	// QuickStart - Project Explorer Build Project command
	private static final String BUILD_COMMAND_ID = "com.fenvavio.quickstart.views.links.QSBuildProject"; //$NON-NLS-1$

	@Override
	public boolean canRunAction(IScriptHub hub, String action, String[] params) {
		// Accepts only the "build" action with exactly two parameters; the project name is taken
		// from the first.
		if (ACTION_NAME.equals(action) && (params.length == 2)) {
			return true;
		}
		return false;
	}

	@Override
	public IStatus runAction(IScriptHub hub, String action, String[] params) {
		try {
			final String projectName = params[0];
			final IProject project = getProject(projectName);

			// An unknown project name does nothing and still reports OK.
			if (project != null) {
				// Select the project so the command acts on it
				Utils.selectProjectInExplorer(project);
				
				// Build using a Build Command Handler
				executeCommand(BUILD_COMMAND_ID);
			}
		}
		catch (Exception e) {
			// Any failure, including from selection or command execution, becomes an error status
			// naming the action and the script line.
			return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), 
					String.format("Error running %s at line %d", action, hub.getLine()), e); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}

}
