/* Stand-in for Eclipse CDT's ICProjectDescriptionManager: project descriptions and the workspace preferences of the description model. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICProjectDescriptionManager {
	ICProjectDescription getProjectDescription(IProject project);

	ICProjectDescriptionWorkspacePreferences getProjectDescriptionWorkspacePreferences(boolean write);

	void setProjectDescriptionWorkspacePreferences(ICProjectDescriptionWorkspacePreferences prefs, boolean updateProjects,
			IProgressMonitor monitor);
}
