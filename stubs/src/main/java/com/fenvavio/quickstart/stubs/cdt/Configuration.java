/* Part of the stand-in for Eclipse CDT's managed build: a configuration, seen both as the build model's
 * IConfiguration (with its tool chain and builder) and as the description model's ICConfigurationDescription. */
package com.fenvavio.quickstart.stubs.cdt;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class Configuration implements IConfiguration, ICConfigurationDescription, IToolChain, IBuilder {
	private final BuildModel model;
	private final String id;
	private String name;
	private final List<Tool> tools;
	boolean parallelBuild = true;
	/** The other settings: description, artifact, prebuild, postbuild, command, arguments, env.NAME, excluded.PATH */
	final Map<String, String> settings = new TreeMap<>();

	Configuration(BuildModel model, String id, String name) {
		this.model = model;
		this.id = id;
		this.name = name;
		this.tools = Tool.createTools(model.cpp, !name.toLowerCase().contains("release")); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IResource getOwner() {
		return model.getProject();
	}

	@Override
	public IToolChain getToolChain() {
		return this;
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}

	List<Tool> tools() {
		return tools;
	}

	@Override
	public IBuilder getBuilder() {
		return this;
	}

	@Override
	public void setParallelBuildOn(boolean on) {
		parallelBuild = on;
	}

	@Override
	public String getArtifactName() {
		String artifact = settings.get("artifact"); //$NON-NLS-1$
		return (model.library ? "lib" : "") + (artifact != null ? artifact : model.getProject().getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Copies the option values and settings of another configuration of the model */
	void copy(Configuration from) {
		for (int t = 0; t < tools.size(); t++) {
			List<Option> options = tools.get(t).options();
			for (int o = 0; o < options.size(); o++) {
				options.get(o).setValue(from.tools.get(t).options().get(o).getValue());
			}
		}
		settings.putAll(from.settings);
		parallelBuild = from.parallelBuild;
	}

	/** True when the project-relative path, or a folder above it, is excluded from the build */
	public boolean isExcluded(IPath path) {
		for (IPath p = path; p.segmentCount() > 0; p = p.removeLastSegments(1)) {
			if (settings.containsKey("excluded." + p)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setDescription(String description) {
		put("description", description); //$NON-NLS-1$
	}

	@Override
	public void setArtifactName(String artifact) {
		put("artifact", artifact); //$NON-NLS-1$
	}

	@Override
	public void setPrebuildStep(String step) {
		put("prebuild", step); //$NON-NLS-1$
	}

	@Override
	public void setPostbuildStep(String step) {
		put("postbuild", step); //$NON-NLS-1$
	}

	@Override
	public void setCommand(String command) {
		put("command", command); //$NON-NLS-1$
	}

	@Override
	public void setArguments(String arguments) {
		put("arguments", arguments); //$NON-NLS-1$
	}

	@Override
	public void setExcluded(IPath path, boolean isFolder, boolean excluded) {
		put("excluded." + path.makeRelative(), excluded ? (isFolder ? "folder" : "file") : null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void setEnvironmentVariable(String variable, String value) {
		put("env." + variable, value); //$NON-NLS-1$
	}

	private void put(String key, String value) {
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value);
		}
	}

	@Override
	public String getArtifactExtension() {
		return model.library ? "a" : "axf"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
