/* Stand-in for Eclipse CDT's ManagedBuildManager: finds the managed-build model of a project. */
package org.eclipse.cdt.managedbuilder.core;

import com.fenvavio.quickstart.stubs.cdt.BuildModel;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedBuildManager {
	/** The build model of a resource's project, or null when that is not an open managed C/C++ project. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		return BuildModel.get(project);
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		return description instanceof IConfiguration ? (IConfiguration) description : null;
	}
}
