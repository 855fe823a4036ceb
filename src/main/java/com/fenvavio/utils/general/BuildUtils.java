package com.fenvavio.utils.general;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Builds and the managed-build configurations of projects.
 */
public class BuildUtils {
	/**
	 * Artifact extension of a static library; a configuration that builds one has nothing to
	 * launch for debugging.
	 */
	private static final String LIBRARY_EXTENSION = "a"; //$NON-NLS-1$

	/**
	 * Builds the project, or the whole workspace, in a job.
	 * 
	 * @param buildKind one of the {@link IncrementalProjectBuilder} kinds (incremental, full, clean, auto)
	 * @param buildAll  build the workspace rather than the project
	 * @param waitForJob wait until the build has finished
	 * @return false when there is nothing to build, or the build failed or was interrupted while waiting
	 */
	public static boolean buildProject(IProject project, String jobName, int buildKind, boolean buildAll, boolean waitForJob) {
		// Only a project build needs an open project, so with buildAll the project is not looked
		// at and may be null.
		if (!buildAll && (project == null || !project.isOpen())) {
			return false;
		}
		Job job = Job.create(jobName, monitor -> {
			if (buildAll) {
				ResourcesPlugin.getWorkspace().build(buildKind, monitor);
			} else {
				project.build(buildKind, monitor);
			}
		});
		// The workspace build rule keeps this job from running at the same time as other jobs
		// holding a conflicting rule, such as other builds.
		job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		// A user job, so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
		if (!waitForJob) {
			return true;
		}
		try {
			job.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. The build itself goes on.
			Thread.currentThread().interrupt();
			return false;
		}
		// OK, INFO and WARNING count as success; ERROR and CANCEL (severity 8) do not.
		return job.getResult().getSeverity() < IStatus.ERROR;
	}

	/**
	 * @return the name of the project's active build configuration, null for a project without managed build
	 */
	public static String getConfigurationName(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		return info == null ? null : info.getConfigurationName();
	}

	/**
	 * @return the project's build configuration of that name, null if there is none
	 */
	public static IConfiguration getBuildConfiguration(IProject project, String cfgName) {
		for (IConfiguration cfg : getRawBuildConfigurations(project)) {
			// A null name matches nothing, so it gives null.
			if (cfg.getName().equals(cfgName)) {
				return cfg;
			}
		}
		return null;
	}

	/**
	 * @return all build configurations of the project, none for a project without managed build
	 */
	public static IConfiguration[] getRawBuildConfigurations(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		return info == null ? new IConfiguration[0] : info.getManagedProject().getConfigurations();
	}

	/**
	 * @return the file system path of the file that the configuration builds
	 */
	public static IPath getBuildArtifactFromBuildConfig(IProject project, IConfiguration cfg) {
		String extension = cfg.getArtifactExtension();
		// Example: configuration Debug, artifact app and extension elf give <project
		// location>/Debug/app.elf. An empty extension adds no dot.
		return project.getLocation().append(cfg.getName()).append(cfg.getArtifactName() + (extension.isEmpty() ? "" : '.' + extension)); //$NON-NLS-1$
	}

	/**
	 * @return whether the configuration builds nothing to debug (a library)
	 */
	public static boolean preventDebug(IConfiguration cfg) {
		return LIBRARY_EXTENSION.equals(cfg.getArtifactExtension());
	}

	/**
	 * @return the file system path of the configuration's output folder
	 */
	public static IPath getBuildPath(IConfiguration cfg) {
		// The output folder is named after the configuration and sits in its owner's location, as
		// in getBuildArtifactFromBuildConfig.
		return cfg.getOwner().getLocation().append(cfg.getName());
	}
}
