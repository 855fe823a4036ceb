/* Stand-in for Eclipse CDT's ManagedBuildManager: finds, changes and saves the managed-build model of a project. */
package org.eclipse.cdt.managedbuilder.core;

import com.fenvavio.quickstart.stubs.cdt.BuildModel;
import com.fenvavio.quickstart.stubs.cdt.Option;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class ManagedBuildManager {
	/** The build model of a resource's project, or null when that is not an open managed C/C++ project. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		return BuildModel.get(project);
	}

	/** Sets a list option of a tool in a configuration; the option holds the new value. */
	public static IOption setOption(IConfiguration config, ITool tool, IOption option, String[] value) throws BuildException {
		return set(config, tool, option, value);
	}

	/** Sets an enumerated option (by enum id) of a tool in a configuration. */
	public static IOption setOption(IConfiguration config, ITool tool, IOption option, String value) throws BuildException {
		return set(config, tool, option, value);
	}

	private static IOption set(IConfiguration config, ITool tool, IOption option, Object value) throws BuildException {
		Option own = (Option) tool.getOptionToSet(option, false);
		if (!List.of(config.getToolChain().getTools()).contains(tool) || !own.setValue(value)) {
			throw new BuildException("Cannot set " + option.getId() + " of " + tool.getName() + " in " + config.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return own;
	}

	/** Saves the build model in the project. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		BuildModel model = BuildModel.get(project);
		try {
			if (model != null) {
				model.save();
			}
			return model != null;
		} catch (CoreException e) {
			Platform.getLog(ManagedBuildManager.class).log(e.getStatus());
			return false;
		}
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		return description instanceof IConfiguration ? (IConfiguration) description : null;
	}
}
