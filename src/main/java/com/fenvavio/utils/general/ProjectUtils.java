package com.fenvavio.utils.general;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Kinds of projects. Cheap enough for the enablement of links on each selection change; closed projects are of no
 * kind.
 */
public class ProjectUtils {
	private static final String C_NATURE = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$
	private static final String LIBRARY_EXTENSION = "a"; //$NON-NLS-1$

	/**
	 * @return whether the project is an open C/C++ project
	 */
	public static boolean isCDTProject(IProject project) {
		return hasNature(project, C_NATURE);
	}

	/**
	 * @return whether the project is an open C++ project
	 */
	public static boolean isCppProject(IProject project) {
		return hasNature(project, CCProjectNature.CC_NATURE_ID);
	}

	/**
	 * @return whether the project is a managed-build project that builds an executable
	 */
	public static boolean isExecutableProject(IProject project) {
		IConfiguration cfg = getActiveConfiguration(project);
		return cfg != null && !LIBRARY_EXTENSION.equals(cfg.getArtifactExtension());
	}

	/**
	 * @return whether the project is a managed-build project that builds a library
	 */
	public static boolean isLibraryProject(IProject project) {
		IConfiguration cfg = getActiveConfiguration(project);
		return cfg != null && LIBRARY_EXTENSION.equals(cfg.getArtifactExtension());
	}

	/**
	 * @return whether the project is a C/C++ project built by its own makefile (no managed build)
	 */
	public static boolean isMakeProject(IProject project) {
		return isCDTProject(project) && ManagedBuildManager.getBuildInfo(project) == null;
	}

	/**
	 * @return whether the build writes the project's linker script, as it does for managed executables
	 */
	public static boolean isManagedLinkerScriptProject(IProject project) {
		return isExecutableProject(project);
	}

	private static boolean hasNature(IProject project, String nature) {
		try {
			return project != null && project.isOpen() && project.hasNature(nature);
		} catch (CoreException e) {
			return false;
		}
	}

	private static IConfiguration getActiveConfiguration(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		return info == null ? null : info.getDefaultConfiguration();
	}
}
