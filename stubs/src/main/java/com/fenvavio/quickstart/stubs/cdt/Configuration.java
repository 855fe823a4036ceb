/* Part of the stand-in for Eclipse CDT's managed build: a configuration, seen both as the build model's
 * IConfiguration (with its tool chain and builder) and as the description model's ICConfigurationDescription. */
package com.fenvavio.quickstart.stubs.cdt;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IResource;

public class Configuration implements IConfiguration, ICConfigurationDescription, IToolChain, IBuilder {
	private final BuildModel model;
	private final String id;
	private final String name;
	private final List<Tool> tools;
	boolean parallelBuild = true;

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
		return (model.library ? "lib" : "") + model.getProject().getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getArtifactExtension() {
		return model.library ? "a" : "axf"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
