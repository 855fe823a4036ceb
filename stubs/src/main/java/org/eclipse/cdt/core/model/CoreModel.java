/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.CoreModel: front for reading and applying project descriptions. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return CProjectDescriptionManager.getInstance().getProjectDescription(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		CProjectDescriptionManager.getInstance().setProjectDescription(project, description);
	}
}
