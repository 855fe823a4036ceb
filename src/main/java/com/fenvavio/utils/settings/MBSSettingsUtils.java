package com.fenvavio.utils.settings;

import com.fenvavio.utils.general.WSBuildState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads and writes the managed-build options of one project by option id, on the tools of its build configurations.
 * A list option holds its values; an enumerated option holds one value, named by its enum name.
 */
public class MBSSettingsUtils {
	/** Write mode: the values replace the old ones */
	public static final int MODE_REPLACE = 0;
	/** Write mode: the values not yet there go after the old ones */
	public static final int MODE_APPEND = 1;
	/** Write mode: the values go before the old ones, which lose their duplicates */
	public static final int MODE_PREPEND = 2;
	/** Write mode: an enumerated option takes the (first) value instead of its default */
	public static final int MODE_ENUM_OVERRIDE_DEFAULT = 3;
	/** Write mode: the values are taken out of the old ones */
	public static final int MODE_DELETE = 4;

	private static final String QUOTE = "\""; //$NON-NLS-1$

	private static final String EQUALS = "="; //$NON-NLS-1$

	private final IProject project;

	/**
	 * For the workspace settings only ({@link #setAutoBuild(boolean)}).
	 */
	public MBSSettingsUtils() {
		project = null;
	}

	/**
	 * @param projectName the project whose settings are read and written
	 */
	public MBSSettingsUtils(String projectName) {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	/**
	 * Turns the workspace's auto-build on or off.
	 * 
	 * @return whether it was on
	 */
	public boolean setAutoBuild(boolean on) {
		return new WSBuildState().setAutoBuild(on);
	}

	/**
	 * Makes the build run a command of its own instead of the managed build.
	 * 
	 * @param builder the command, null to leave the build as it is
	 * @param args    its arguments, may be null
	 * @param cfgName the build configuration, null or empty for all of them
	 */
	public void setBuilder(String builder, String args, String cfgName) {
		if (builder != null) {
			for (IConfiguration cfg : getConfigurationsOrAll(cfgName)) {
				cfg.getBuilder().setCommand(builder);
				cfg.getBuilder().setArguments(args);
			}
		}
	}

	/**
	 * @param artifact the name of the build artifact, null to leave it
	 * @param cfgName  the build configuration, null or empty for all of them
	 */
	public void setArtifact(String artifact, String cfgName) {
		if (artifact != null) {
			getConfigurationsOrAll(cfgName).forEach(cfg -> cfg.setArtifactName(artifact));
		}
	}

	/**
	 * @param step    the command run after the build, null to leave it
	 * @param cfgName the build configuration, null or empty for all of them
	 */
	public void setPostBuildStep(String step, String cfgName) {
		if (step != null) {
			getConfigurationsOrAll(cfgName).forEach(cfg -> cfg.setPostbuildStep(step));
		}
	}

	/**
	 * @param step    the command run before the build, null to leave it
	 * @param cfgName the build configuration, null or empty for all of them
	 */
	public void setPreBuildStep(String step, String cfgName) {
		if (step != null) {
			getConfigurationsOrAll(cfgName).forEach(cfg -> cfg.setPrebuildStep(step));
		}
	}

	/**
	 * Adds a build configuration, a copy of another one; nothing if one of that name exists.
	 * 
	 * @param copyFrom the configuration copied, null for the active one
	 */
	public void createBuildConfiguration(String name, String description, String copyFrom) throws BuildException {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null || name == null || getConfigurations(name).length > 0) {
			return;
		}
		IConfiguration[] from = getConfigurations(copyFrom);
		if (from.length == 0) {
			throw new BuildException("No build configuration " + copyFrom + " in " + project.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IConfiguration cfg = info.getManagedProject().createConfiguration(from[0], from[0].getId() + '.' + name);
		cfg.setName(name);
		cfg.setDescription(description);
	}

	/**
	 * Creates the folder in the project if it is not there (the build compiles the sources of every folder).
	 */
	public void createSourceFolder(String folder, IProgressMonitor monitor) throws BuildException {
		IFolder f = project.getFolder(folder);
		try {
			if (!f.exists()) {
				f.create(true, true, monitor);
			}
		} catch (CoreException e) {
			throw new BuildException("Cannot create the source folder " + f.getFullPath() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Takes the project's files or folders (project-relative paths) out of the build of every configuration.
	 */
	public void setExcludes(String[] paths) {
		for (IConfiguration cfg : getConfigurationsOrAll(null)) {
			for (String path : paths) {
				cfg.setExcluded(IPath.fromPortableString(path), project.getFolder(path).exists(), true);
			}
		}
	}

	/**
	 * Makes the project reference the projects it depends on.
	 */
	public void setDependencies(IProject[] projects, IProgressMonitor monitor) {
		if (projects.length > 0) {
			try {
				IProjectDescription description = project.getDescription();
				Set<IProject> refs = new LinkedHashSet<>(List.of(description.getReferencedProjects()));
				refs.addAll(List.of(projects));
				description.setReferencedProjects(refs.toArray(new IProject[0]));
				project.setDescription(description, monitor);
			} catch (CoreException e) {
				ILog.of(getClass()).log(e.getStatus());
			}
		}
	}

	/**
	 * Sets environment variables of the build.
	 * 
	 * @param values  NAME=value each
	 * @param cfgName the build configuration, null or empty for all of them
	 */
	public void setEnviromentVars(String[] values, String cfgName) throws BuildException {
		for (String value : values) {
			int eq = value.indexOf(EQUALS);
			if (eq <= 0) {
				throw new BuildException("Not a NAME=value environment variable: " + value); //$NON-NLS-1$
			}
			getConfigurationsOrAll(cfgName).forEach(cfg -> cfg.setEnvironmentVariable(value.substring(0, eq), value.substring(eq + 1)));
		}
	}

	/**
	 * @param cfgName the build configuration, null for the active one
	 * @return the tools of the configuration that have the option, none if the project has no such configuration
	 */
	public ITool[] getToolsWithOption(String optionId, String cfgName) {
		List<ITool> tools = new ArrayList<>();
		for (IConfiguration cfg : getConfigurations(cfgName)) {
			for (ITool tool : cfg.getToolChain().getTools()) {
				if (tool.getOptionBySuperClassId(optionId) != null) {
					tools.add(tool);
				}
			}
		}
		return tools.toArray(new ITool[0]);
	}

	/**
	 * @param path     a resource of the project, null or empty for the whole configuration
	 * @param cfgName  the build configuration, null for the active one
	 * @param toolName the tool, null for the first tool that has the option
	 * @return the option's values (an enumerated option's enum name), null when no tool has the option
	 */
	public String[] getOptionValue(String optionId, String path, String cfgName, String toolName) throws BuildException {
		checkPath(path);
		for (ITool tool : getToolsWithOption(optionId, cfgName)) {
			if (toolName == null || toolName.equals(tool.getName())) {
				IOption option = tool.getOptionBySuperClassId(optionId);
				Object value = option.getValue();
				return value instanceof String[] list ? list : new String[] { option.getEnumName((String) value) };
			}
		}
		return null;
	}

	/**
	 * Replaces the option's values on one tool of a configuration.
	 * 
	 * @param cfgName the build configuration, null for the active one
	 */
	public void setOptionValue(String optionId, String[] values, String cfgName, ITool tool) throws BuildException {
		for (IConfiguration cfg : getConfigurations(cfgName)) {
			if (List.of(cfg.getToolChain().getTools()).contains(tool)) {
				set(cfg, tool, optionId, values, MODE_REPLACE);
			}
		}
	}

	/**
	 * Writes the option's values on every tool that has it.
	 * 
	 * @param path    a resource of the project, null or empty for the whole configuration
	 * @param cfgName the build configuration, null or empty for all of them
	 * @param mode    one of the MODE_ constants
	 */
	public void setOptionValue(String optionId, String[] values, String path, String cfgName, int mode) throws BuildException {
		checkPath(path);
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration[] cfgs = (cfgName == null || cfgName.isEmpty()) && info != null ? info.getManagedProject().getConfigurations() : getConfigurations(cfgName);
		for (IConfiguration cfg : cfgs) {
			for (ITool tool : cfg.getToolChain().getTools()) {
				if (tool.getOptionBySuperClassId(optionId) != null) {
					set(cfg, tool, optionId, values, mode);
				}
			}
		}
	}

	/**
	 * Saves the project's build settings.
	 */
	public void save() {
		ManagedBuildManager.saveBuildInfo(project, true);
	}

	private static void set(IConfiguration cfg, ITool tool, String optionId, String[] values, int mode) throws BuildException {
		IOption option = tool.getOptionBySuperClassId(optionId);
		Object old = option.getValue();
		String[] newValues = values == null ? new String[0] : values;
		if (!(old instanceof String[] oldValues)) {
			if (newValues.length > 0 && mode != MODE_DELETE) {
				ManagedBuildManager.setOption(cfg, tool, option, option.getEnumeratedId(unquote(newValues[0])));
			}
			return;
		}
		Set<String> result = new LinkedHashSet<>();
		if (mode == MODE_PREPEND) {
			result.addAll(List.of(newValues));
		}
		if (mode == MODE_APPEND || mode == MODE_PREPEND || mode == MODE_DELETE) {
			result.addAll(List.of(oldValues));
		}
		if (mode == MODE_DELETE) {
			result.removeAll(List.of(newValues));
		} else if (mode != MODE_PREPEND) {
			result.addAll(List.of(newValues));
		}
		ManagedBuildManager.setOption(cfg, tool, option, result.toArray(new String[0]));
	}

	private List<IConfiguration> getConfigurationsOrAll(String cfgName) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		return List.of((cfgName == null || cfgName.isEmpty()) && info != null ? info.getManagedProject().getConfigurations() : getConfigurations(cfgName));
	}

	private IConfiguration[] getConfigurations(String cfgName) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null) {
			return new IConfiguration[0];
		}
		for (IConfiguration cfg : info.getManagedProject().getConfigurations()) {
			if (cfg.getName().equals(cfgName == null ? info.getConfigurationName() : cfgName)) {
				return new IConfiguration[] { cfg };
			}
		}
		return new IConfiguration[0];
	}

	private static void checkPath(String path) throws BuildException {
		if (path != null && !path.isEmpty()) {
			throw new BuildException("Settings of single resources are not supported: " + path); //$NON-NLS-1$
		}
	}

	private static String unquote(String value) {
		return value.length() > 1 && value.startsWith(QUOTE) && value.endsWith(QUOTE) ? value.substring(1, value.length() - 1) : value;
	}
}
