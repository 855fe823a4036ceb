package com.fenvavio.utils.general;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The workspace's automatic-build state.
 */
public class WSBuildState {
	/**
	 * Turns automatic building of the workspace on or off.
	 * 
	 * @return the previous state
	 */
	public boolean setAutoBuild(boolean autoBuild) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		boolean previous = desc.isAutoBuilding();
		if (previous != autoBuild) {
			desc.setAutoBuilding(autoBuild);
			try {
				workspace.setDescription(desc);
			} catch (CoreException e) {
				Reporter.log(e);
			}
		}
		return previous;
	}
}
