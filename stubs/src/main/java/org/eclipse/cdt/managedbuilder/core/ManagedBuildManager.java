/* Stand-in for Eclipse CDT's ManagedBuildManager: finds the managed-build settings of a project. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IProject;

public class ManagedBuildManager {
	/**
	 * @return the build settings of a managed C/C++ project, null for any other project
	 */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		return null;
	}
}
