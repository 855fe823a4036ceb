/* Part of the stand-in for Eclipse CDT's managed build: the build model of one project (IManagedBuildInfo,
 * its IManagedProject and the description model's ICProjectDescription): its configurations and the active one, saved in
 * the project's .cproject file and read back lazily. */
package com.fenvavio.quickstart.stubs.cdt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class BuildModel implements IManagedBuildInfo, ICProjectDescription {
	public static final String C_NATURE = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$
	public static final String CC_NATURE = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$
	/**
	 * The .cproject file is written and read here as Java properties, unlike CDT, which keeps it
	 * as XML.
	 */
	public static final String FILE = ".cproject"; //$NON-NLS-1$
	private static final String SEP = "\n"; //$NON-NLS-1$
	private static final String SETTING = "setting."; //$NON-NLS-1$
	private static final Map<IProject, BuildModel> MODELS = new ConcurrentHashMap<>();

	private final IProject project;
	final boolean cpp;
	final boolean library;
	private final List<Configuration> configurations = new ArrayList<>();
	private Configuration active;
	private long stamp;

	private BuildModel(IProject project, boolean cpp, boolean library) {
		this.project = project;
		this.cpp = cpp;
		this.library = library;
	}

	/** A new model with Debug and Release configurations (Debug active); not saved yet. */
	public static BuildModel create(IProject project, boolean cpp, boolean library) {
		BuildModel model = new BuildModel(project, cpp, library);
		for (String name : new String[] { "Debug", "Release" }) { //$NON-NLS-1$ //$NON-NLS-2$
			String id = "cdt.standin.config." + (library ? "lib." : "exe.") + name.toLowerCase() + '.' //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
			model.configurations.add(new Configuration(model, id, name));
		}
		model.active = model.configurations.get(0);
		return model;
	}

	/** The model of an open C/C++ project that has one, read from its file when that changed; else null. */
	public static BuildModel get(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		IFile file = project.getFile(FILE);
		long stamp = file.getModificationStamp();
		try {
			if (stamp == IResource.NULL_STAMP || !project.hasNature(C_NATURE)) {
				return null;
			}
			BuildModel model = MODELS.get(project);
			if (model == null || model.stamp != stamp) {
				model = load(project, file);
				model.stamp = stamp;
				MODELS.put(project, model);
			}
			return model;
		} catch (CoreException | IOException | RuntimeException e) {
			Platform.getLog(BuildModel.class).warn("Cannot read the build model of " + project.getName(), e); //$NON-NLS-1$
			return null;
		}
	}

	private static BuildModel load(IProject project, IFile file) throws CoreException, IOException {
		Properties props = new Properties();
		try (InputStream in = file.getContents(true)) {
			props.load(in);
		}
		BuildModel model = new BuildModel(project, Boolean.parseBoolean(props.getProperty("cpp")), //$NON-NLS-1$
				Boolean.parseBoolean(props.getProperty("library"))); //$NON-NLS-1$
		int count = Integer.parseInt(props.getProperty("configurations", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < count; i++) {
			String key = "configuration." + i + '.'; //$NON-NLS-1$
			Configuration cfg = new Configuration(model, props.getProperty(key + "id"), props.getProperty(key + "name")); //$NON-NLS-1$ //$NON-NLS-2$
			cfg.parallelBuild = Boolean.parseBoolean(props.getProperty(key + "parallel", "true")); //$NON-NLS-1$ //$NON-NLS-2$
			for (String name : props.stringPropertyNames()) {
				if (name.startsWith(key + SETTING)) {
					cfg.settings.put(name.substring(key.length() + SETTING.length()), props.getProperty(name));
				}
			}
			for (Tool tool : cfg.tools()) {
				for (Option option : tool.options()) {
					String value = props.getProperty(key + option.getId());
					if (value != null) {
						option.setValue(option.isList() ? (value.isEmpty() ? new String[0] : value.split(SEP)) : value);
					}
				}
			}
			model.configurations.add(cfg);
		}
		model.active = model.find(props.getProperty("active")); //$NON-NLS-1$
		return model;
	}

	/** Writes the model into the project's file and tells the description listeners. */
	public void save() throws CoreException {
		Properties props = new Properties();
		props.setProperty("cpp", String.valueOf(cpp)); //$NON-NLS-1$
		props.setProperty("library", String.valueOf(library)); //$NON-NLS-1$
		props.setProperty("active", active.getName()); //$NON-NLS-1$
		props.setProperty("configurations", String.valueOf(configurations.size())); //$NON-NLS-1$
		for (int i = 0; i < configurations.size(); i++) {
			Configuration cfg = configurations.get(i);
			String key = "configuration." + i + '.'; //$NON-NLS-1$
			props.setProperty(key + "id", cfg.getId()); //$NON-NLS-1$
			props.setProperty(key + "name", cfg.getName()); //$NON-NLS-1$
			props.setProperty(key + "parallel", String.valueOf(cfg.parallelBuild)); //$NON-NLS-1$
			cfg.settings.forEach((k, v) -> props.setProperty(key + SETTING + k, v));
			for (Tool tool : cfg.tools()) {
				for (Option option : tool.options()) {
					Object value = option.getValue();
					props.setProperty(key + option.getId(), value instanceof String[] list ? String.join(SEP, list) : (String) value);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.store(out, "C/C++ build model"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		IFile file = project.getFile(FILE);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
		stamp = file.getModificationStamp();
		MODELS.put(project, this);
		CProjectDescriptionManager.getInstance().fireApplied(project, true);
	}

	public IProject getProject() {
		return project;
	}

	/** The configuration of that name, or the active one when name is null or unknown. */
	public Configuration find(String name) {
		for (Configuration cfg : configurations) {
			if (cfg.getName().equals(name)) {
				return cfg;
			}
		}
		return active != null ? active : configurations.get(0);
	}

	public List<Configuration> configurations() {
		return configurations;
	}

	@Override
	public String getConfigurationName() {
		return active.getName();
	}

	@Override
	public IManagedProject getManagedProject() {
		return new IManagedProject() {
			@Override
			public IConfiguration[] getConfigurations() {
				return configurations.toArray(new IConfiguration[0]);
			}

			@Override
			public IConfiguration createConfiguration(IConfiguration parent, String id) {
				Configuration cfg = new Configuration(BuildModel.this, id, parent.getName());
				cfg.copy((Configuration) parent);
				configurations.add(cfg);
				return cfg;
			}
		};
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return active;
	}

	@Override
	public boolean setDefaultConfiguration(String name) {
		Configuration cfg = find(name);
		if (!cfg.getName().equals(name)) {
			return false;
		}
		if (cfg != active) {
			active = cfg;
			try {
				save();
			} catch (CoreException e) {
				Platform.getLog(BuildModel.class).log(e.getStatus());
			}
		}
		return true;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[0]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		return active;
	}
}
