/* Part of the stand-in for NXP MCUXpresso's debug support: the launch-configuration handlers of the LinkServer, PEMicro
 * and J-Link probes. A handler's configurations live in the project, one per build configuration, named
 * "<project> <probe id> <build configuration>", and name the program that the build configuration builds. */
package com.fenvavio.quickstart.stubs.nxp;

import com.nxp.mcuxpresso.core.debug.launch.IDebugProbe;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each of the three handlers is one shared instance in HANDLERS, and all of them create
 * configurations of the single type TYPE_ID, telling theirs apart by the handler id written to
 * HANDLER_ATTR, which own filters on. createMissingLaunchConfigurations and
 * refreshLaunchConfiguration match a configuration to a build configuration through
 * BUILD_CONFIG_ATTR; the first skips build configurations whose artifact extension is "a" and, for
 * a project without managed-build info, makes one configuration with no build configuration.
 */
public class ProbeHandler implements ILaunchConfigHandler {
	public static final String TYPE_ID = "com.fenvavio.quickstart.stubs.launch"; //$NON-NLS-1$
	public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	public static final String BUILD_CONFIG_ATTR = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$
	public static final String PROGRAM_ATTR = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	public static final String HANDLER_ATTR = "launch.config.handler"; //$NON-NLS-1$
	public static final String PROBE_ATTR = "probe.name"; //$NON-NLS-1$
	public static final String SERIAL_ATTR = "probe.serial"; //$NON-NLS-1$
	public static final String LIBRARY_EXTENSION = "a"; //$NON-NLS-1$

	/** The handlers, the default one first */
	public static final ProbeHandler[] HANDLERS = { new ProbeHandler("LinkServer", "LinkServer", "LS"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new ProbeHandler("PEMicro", "P&E Micro", "PE"), new ProbeHandler("JLink", "SEGGER J-Link", "JL") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private final String probeId;
	private final String probeName;
	private final StandInProbe probe;

	private ProbeHandler(String probeId, String probeName, String serialPrefix) {
		this.probeId = probeId;
		this.probeName = probeName;
		// The serial is fixed, built from the prefix and the hash of the probe id, where
		// MCUXpresso reports the serial of a probe actually attached to the host.
		this.probe = new StandInProbe(this, serialPrefix + Integer.toHexString(probeId.hashCode()).toUpperCase());
	}

	/** @return the handler whose id, probe id or probe name that is (ignoring case), null if none */
	public static ProbeHandler find(String name) {
		for (ProbeHandler handler : HANDLERS) {
			if (handler.getId().equalsIgnoreCase(name) || handler.probeId.equalsIgnoreCase(name)
					|| handler.probeName.equalsIgnoreCase(name)) {
				return handler;
			}
		}
		return null;
	}

	/** @return the probe of this kind attached to the host */
	public StandInProbe getProbe() {
		return probe;
	}

	/** @return the attribute of the configuration, the default when it cannot be read */
	public static String attribute(ILaunchConfiguration config, String name, String def) {
		try {
			return config.getAttribute(name, def);
		} catch (CoreException e) {
			return def;
		}
	}

	/** @return the configurations among these that this handler made */
	public List<ILaunchConfiguration> own(ILaunchConfiguration[] configs) {
		List<ILaunchConfiguration> own = new ArrayList<>();
		for (ILaunchConfiguration config : configs) {
			if (getId().equals(attribute(config, HANDLER_ATTR, null))) {
				own.add(config);
			}
		}
		return own;
	}

	@Override
	public String getId() {
		return "com.fenvavio.quickstart.stubs." + probeId.toLowerCase(); //$NON-NLS-1$
	}

	@Override
	public boolean isEnabled() {
		return getType() != null;
	}

	@Override
	public boolean isLinkServer() {
		return this == HANDLERS[0];
	}

	@Override
	public String getProbeName() {
		return probeName;
	}

	@Override
	public String getProbeId() {
		return probeId;
	}

	@Override
	public Image getProbeImage() {
		return DebugUITools.getImage(IDebugUIConstants.IMG_ACT_DEBUG);
	}

	@Override
	public ILaunchConfigurationType getType() {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(TYPE_ID);
	}

	@Override
	public boolean exists(IProject project) {
		return !own(NXPLaunchConfigUtils.getLaunchConfigurations(project)).isEmpty();
	}

	@Override
	public ILaunchConfiguration[] createMissingLaunchConfigurations(IProject project, ILaunchConfiguration[] existing,
			IProgressMonitor monitor, IDebugProbe probe, boolean storeProbe, boolean allBuildConfigurations) throws CoreException {
		List<ILaunchConfiguration> own = own(existing);
		List<ILaunchConfiguration> made = new ArrayList<>();
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration[] cfgs = info == null ? new IConfiguration[] { null }
				: allBuildConfigurations ? info.getManagedProject().getConfigurations()
						: new IConfiguration[] { info.getDefaultConfiguration() };
		for (IConfiguration cfg : cfgs) {
			if (cfg != null && LIBRARY_EXTENSION.equals(cfg.getArtifactExtension())) {
				continue;
			}
			String id = cfg == null ? "" : cfg.getId(); //$NON-NLS-1$
			if (own.stream().noneMatch(c -> id.equals(attribute(c, BUILD_CONFIG_ATTR, "")))) { //$NON-NLS-1$
				made.add(newConfiguration(getType(), project, cfg, storeProbe ? probe : null).doSave());
			}
		}
		return made.toArray(new ILaunchConfiguration[0]);
	}

	private ILaunchConfigurationWorkingCopy newConfiguration(ILaunchConfigurationType type, IProject project, IConfiguration cfg, IDebugProbe probe) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		String name = project.getName() + ' ' + probeId + (cfg == null ? "" : " " + cfg.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunchConfigurationWorkingCopy wc = type.newInstance(project, manager.generateLaunchConfigurationName(name));
		wc.setAttribute(PROJECT_ATTR, project.getName());
		wc.setAttribute(HANDLER_ATTR, getId());
		wc.setMappedResources(new IResource[] { project });
		if (cfg != null) {
			wc.setAttribute(BUILD_CONFIG_ATTR, cfg.getId());
			wc.setAttribute(PROGRAM_ATTR, cfg.getName() + '/' + cfg.getArtifactName() + '.' + cfg.getArtifactExtension());
		}
		if (probe instanceof StandInProbe p) {
			wc.setAttribute(SERIAL_ATTR, p.getSerial());
		}
		return wc;
	}

	@Override
	public void setProbe(ILaunchConfiguration[] configs, String probe, String serial) {
		for (ILaunchConfiguration config : configs == null ? new ILaunchConfiguration[0] : configs) {
			try {
				ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
				wc.setAttribute(PROBE_ATTR, probe);
				if (serial != null) {
					wc.setAttribute(SERIAL_ATTR, serial);
				}
				wc.doSave();
			} catch (CoreException e) {
				DebugPlugin.log(e);
			}
		}
	}

	@Override
	public ILaunchConfiguration refreshLaunchConfiguration(IProject project, IConfiguration cfg, IPath buildPath,
			ILaunchConfigurationType type, IDebugProbe probe, IProgressMonitor monitor, boolean save) throws CoreException {
		ILaunchConfigurationWorkingCopy wc = null;
		for (ILaunchConfiguration config : own(NXPLaunchConfigUtils.getLaunchConfigurations(project))) {
			if (cfg.getId().equals(attribute(config, BUILD_CONFIG_ATTR, ""))) { //$NON-NLS-1$
				wc = config.getWorkingCopy();
			}
		}
		if (wc == null) {
			wc = newConfiguration(type, project, cfg, probe);
		} else if (probe instanceof StandInProbe p) {
			wc.setAttribute(SERIAL_ATTR, p.getSerial());
		}
		IPath folder = buildPath.makeRelativeTo(project.getLocation());
		wc.setAttribute(PROGRAM_ATTR, folder.append(cfg.getArtifactName() + '.' + cfg.getArtifactExtension()).toString());
		return save ? wc.doSave() : wc;
	}

	@Override
	public Element[] getDebugInfo(Document doc, IProject project, ILaunchConfiguration config) {
		Element element = doc.createElement("probe"); //$NON-NLS-1$
		element.setAttribute("name", attribute(config, PROBE_ATTR, probeName)); //$NON-NLS-1$
		element.setAttribute("serial", attribute(config, SERIAL_ATTR, "")); //$NON-NLS-1$ //$NON-NLS-2$
		return new Element[] { element };
	}
}
