/* Stand-in for NXP MCUXpresso's NXPLaunchConfigUtils: finds, makes, picks, builds, launches and deletes the launch
 * configurations of a project (attribute org.eclipse.cdt.launch.PROJECT_ATTR = the project's name), one per build
 * configuration (PROJECT_BUILD_CONFIG_ID_ATTR) and probe handler (launch.config.handler). */
package com.nxp.mcuxpresso.core.debug.launch;

import com.fenvavio.quickstart.stubs.cdt.BuildModel;
import com.fenvavio.quickstart.stubs.cdt.StandInBuilder;
import com.fenvavio.quickstart.stubs.nxp.ProbeHandler;
import com.fenvavio.quickstart.stubs.nxp.StandInLaunchDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class NXPLaunchConfigUtils {
	private static final String NO_BUILD_CONFIG = ""; //$NON-NLS-1$
	private static final String ANY_PROBE = "00000000"; //$NON-NLS-1$

	/** @return the launch configurations of the project, of all handlers; none for no project */
	public static ILaunchConfiguration[] getLaunchConfigurations(IProject project) {
		List<ILaunchConfiguration> list = new ArrayList<>();
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(ProbeHandler.TYPE_ID);
		try {
			for (ILaunchConfiguration config : project == null ? new ILaunchConfiguration[0] : manager.getLaunchConfigurations(type)) {
				if (project.getName().equals(attribute(config, ProbeHandler.PROJECT_ATTR))) {
					list.add(config);
				}
			}
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
		return list.toArray(new ILaunchConfiguration[0]);
	}

	/**
	 * @param current only those for a build configuration that the project has (for none in a project without managed
	 *            build)
	 */
	public static ILaunchConfiguration[] getLaunchConfigurations(IProject project, boolean current) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		Set<String> ids = new HashSet<>(Set.of(NO_BUILD_CONFIG));
		if (info != null) {
			ids.clear();
			Arrays.stream(info.getManagedProject().getConfigurations()).forEach(cfg -> ids.add(cfg.getId()));
		}
		return Arrays.stream(getLaunchConfigurations(project))
				.filter(config -> !current || ids.contains(attribute(config, ProbeHandler.BUILD_CONFIG_ATTR)))
				.toArray(ILaunchConfiguration[]::new);
	}

	/** Makes the configurations for the connected probe (the first one found) that the project lacks */
	public static ILaunchConfiguration[] createLaunchConfigurations(IProject project) throws CoreException {
		List<IDebugProbe> probes = probes(AbstractDebugProbe.DEBUG_CAPABILITY_FILTER);
		if (probes.isEmpty()) {
			throw new CoreException(Status.error("No debug probe is connected")); //$NON-NLS-1$
		}
		return probes.get(0).getHandler().createMissingLaunchConfigurations(project, getLaunchConfigurations(project), null,
				probes.get(0), true, false);
	}

	/**
	 * Makes the configurations of the probe's handler that the project lacks
	 *
	 * @param probe a handler's id, probe id or probe name
	 * @return all the project's configurations of that handler, null for an unknown probe
	 */
	public static ILaunchConfiguration[] createLaunchConfigurations(IProject project, String probe) {
		ProbeHandler handler = ProbeHandler.find(probe);
		try {
			if (handler != null) {
				handler.createMissingLaunchConfigurations(project, getLaunchConfigurations(project), null, null, false, false);
				return handler.own(getLaunchConfigurations(project)).toArray(new ILaunchConfiguration[0]);
			}
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
		return null;
	}

	/** Makes the project's handler's configurations that the project lacks, for all build configurations when all */
	public static ILaunchConfiguration[] createLaunchConfigurations(IProject project, boolean all) throws CoreException {
		return getConfigurationHandle(project).createMissingLaunchConfigurations(project, getLaunchConfigurations(project), null,
				null, false, all);
	}

	/**
	 * @return the selected configurations, or, when none are, the ones the project's handler makes for the active build
	 *         configuration
	 */
	public static ILaunchConfiguration[] createLaunchConfigurations(IProject project, ILaunchConfiguration[] existing,
			ILaunchConfiguration[] selected) {
		if (selected != null && selected.length != 0) {
			return selected;
		}
		try {
			return getConfigurationHandle(project).createMissingLaunchConfigurations(project,
					existing == null ? new ILaunchConfiguration[0] : existing, null, null, false, false);
		} catch (CoreException e) {
			DebugPlugin.log(e);
			return new ILaunchConfiguration[0];
		}
	}

	/** @return those of the launches that are among the filter, all of them for no filter */
	public static ILaunchConfiguration[] filterLaunches(ILaunchConfiguration[] launches, ILaunchConfiguration[] filter) {
		if (launches == null || filter == null || filter.length == 0) {
			return launches;
		}
		List<ILaunchConfiguration> keep = Arrays.asList(filter);
		return Arrays.stream(launches).filter(keep::contains).toArray(ILaunchConfiguration[]::new);
	}

	/**
	 * Picks the configurations for the build configuration and handler (any when null). When those are of several
	 * handlers the user chooses one configuration.
	 *
	 * @return the picked configurations, null when the user cancelled
	 */
	public static ILaunchConfiguration[] selectLaunch(IProject project, ILaunchConfigHandler handler, ILaunchConfiguration[] configs,
			IConfiguration buildCfg) {
		List<ILaunchConfiguration> picked = new ArrayList<>();
		Set<String> handlers = new HashSet<>();
		for (ILaunchConfiguration config : configs) {
			if ((buildCfg == null || buildCfg.getId().equals(attribute(config, ProbeHandler.BUILD_CONFIG_ATTR)))
					&& (handler == null || handler.getId().equals(attribute(config, ProbeHandler.HANDLER_ATTR)))) {
				picked.add(config);
				handlers.add(attribute(config, ProbeHandler.HANDLER_ATTR));
			}
		}
		if (handlers.size() < 2) {
			return picked.toArray(new ILaunchConfiguration[0]);
		}
		Object[] chosen = new Object[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			ILabelProvider labels = DebugUITools.newDebugModelPresentation();
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell(), labels);
			dialog.setTitle("Launch Configuration Selection"); //$NON-NLS-1$
			dialog.setMessage("Choose the launch configuration of " + project.getName() + " to debug:"); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.setElements(picked.toArray());
			if (dialog.open() == Window.OK) {
				chosen[0] = dialog.getFirstResult();
			}
			labels.dispose();
		});
		return chosen[0] == null ? null : new ILaunchConfiguration[] { (ILaunchConfiguration) chosen[0] };
	}

	/**
	 * Builds the build configuration of the launch configuration in a job and waits for it
	 *
	 * @return whether the build made the program the configuration launches
	 */
	public static boolean build(IProject project, String label, ILaunchConfiguration config) throws CoreException {
		String id = attribute(config, ProbeHandler.BUILD_CONFIG_ATTR);
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration[] cfgs = info == null ? new IConfiguration[0] : info.getManagedProject().getConfigurations();
		Map<String, String> args = Arrays.stream(cfgs).filter(cfg -> cfg.getId().equals(id)).map(cfg -> Map.of("config", cfg.getName())) //$NON-NLS-1$
				.findFirst().orElse(null);
		Job job = Job.create(label, monitor -> {
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, StandInBuilder.ID, args, monitor);
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		job.setUser(true);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		IFile program = StandInLaunchDelegate.getProgram(config);
		return job.getResult().isOK() && program != null && program.exists();
	}

	/** Launches the configuration, building its project first when build */
	public static ILaunch launchDebugSession(ILaunchConfiguration config, String mode, boolean build) throws CoreException {
		return config.launch(mode, new NullProgressMonitor(), build);
	}

	/** @return the launches of the project's configurations */
	public static ILaunch[] findMatchingLaunch(IProject project) {
		return findMatchingLaunch(getLaunchConfigurations(project));
	}

	/** @return the launches of the configurations */
	public static ILaunch[] findMatchingLaunch(ILaunchConfiguration[] configs) {
		List<ILaunchConfiguration> list = Arrays.asList(configs);
		return Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunches())
				.filter(launch -> list.contains(launch.getLaunchConfiguration())).toArray(ILaunch[]::new);
	}

	/** @return whether the project cannot be debugged: not an open C/C++ project, or one that builds a library */
	public static boolean preventDebug(IProject project) {
		try {
			if (project == null || !project.isOpen() || !project.hasNature(BuildModel.C_NATURE)) {
				return true;
			}
		} catch (CoreException e) {
			return true;
		}
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		return info != null && ProbeHandler.LIBRARY_EXTENSION.equals(info.getDefaultConfiguration().getArtifactExtension());
	}

	/**
	 * Lets the user choose one of the probes found that pass the filter
	 *
	 * @param shell the parent, the workbench window's when null
	 * @param title the dialog's title, a default one when null
	 * @param selectSingle return the probe without asking when only one is found
	 * @param initial the probe selected at first, may be null
	 * @return the probe chosen, null when the user cancelled or none was found
	 */
	public static IDebugProbe openProbesDialog(IProject project, Shell shell, String title, boolean selectSingle, IDebugProbe initial,
			Predicate<IDebugProbe> filter) {
		List<IDebugProbe> probes = probes(filter);
		Shell parent = shell != null ? shell : shell();
		String heading = title != null ? title : "Probes discovered"; //$NON-NLS-1$
		if (probes.isEmpty()) {
			MessageDialog.openInformation(parent, heading, "No debug probe is connected."); //$NON-NLS-1$
			return null;
		}
		if (selectSingle && probes.size() == 1) {
			return probes.get(0);
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(parent, new LabelProvider());
		dialog.setTitle(heading);
		dialog.setMessage("Choose the probe to debug " + project.getName() + " with:"); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setElements(probes.toArray());
		if (initial != null) {
			dialog.setInitialSelections(initial);
		}
		return dialog.open() == Window.OK ? (IDebugProbe) dialog.getFirstResult() : null;
	}

	private static List<IDebugProbe> probes(Predicate<IDebugProbe> filter) {
		return Arrays.stream(ProbeHandler.HANDLERS).map(h -> (IDebugProbe) h.getProbe()).filter(filter).toList();
	}

	public static void deleteLaunch(ILaunchConfiguration config) {
		try {
			config.delete();
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
	}

	/** Deletes the probe's connection record of the configuration (it is written on launch) */
	public static void deleteJtag(ILaunchConfiguration config) {
		IPath record = StandInLaunchDelegate.getProbeRecord(config);
		if (record != null) {
			record.toFile().delete();
		}
	}

	/** @return the names of the configurations for the active build configuration, or the name that one would get */
	public static String getLaunchConfigurationName(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration active = info == null ? null : info.getDefaultConfiguration();
		List<String> names = new ArrayList<>();
		for (ILaunchConfiguration config : getLaunchConfigurations(project)) {
			if (active == null || active.getId().equals(attribute(config, ProbeHandler.BUILD_CONFIG_ATTR))) {
				names.add(config.getName());
			}
		}
		return names.isEmpty() ? project.getName() + ' ' + getConfigurationHandle(project).getProbeId() + (active == null ? "" : " " + active.getName()) //$NON-NLS-1$ //$NON-NLS-2$
				: String.join(", ", names); //$NON-NLS-1$
	}

	/** Opens the Debug Configurations dialog on the selection */
	public static int openLaunchConfigurationDialogOnGroup(IStructuredSelection selection) {
		return DebugUITools.openLaunchConfigurationDialogOnGroup(shell(), selection, IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
	}

	public static ILaunchConfigHandler[] getExtensions() {
		return Arrays.copyOf(ProbeHandler.HANDLERS, ProbeHandler.HANDLERS.length, ILaunchConfigHandler[].class);
	}

	/** @return the handler of the project's configurations, the default handler when it has none */
	public static ILaunchConfigHandler getConfigurationHandle(IProject project) {
		for (ILaunchConfiguration config : getLaunchConfigurations(project)) {
			ProbeHandler handler = ProbeHandler.find(attribute(config, ProbeHandler.HANDLER_ATTR));
			if (handler != null) {
				return handler;
			}
		}
		return ProbeHandler.HANDLERS[0];
	}

	/** Keeps the serial number of the probe to debug with; "00000000" means any probe of the configuration's kind */
	public static void storeSerialNumber(ILaunchConfiguration config, String serial) throws CoreException {
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute(ProbeHandler.SERIAL_ATTR, ANY_PROBE.equals(serial) ? null : serial);
		wc.doSave();
	}

	/** @return the file system path of the program the configuration launches */
	public static IPath getExecutableFromWC(ILaunchConfigurationWorkingCopy wc) throws CoreException {
		IFile program = StandInLaunchDelegate.getProgram(wc);
		if (program == null) {
			throw new CoreException(Status.error(wc.getName() + " names no program")); //$NON-NLS-1$
		}
		return program.getLocation();
	}

	public static void terminateLaunches(ILaunchConfiguration config) throws DebugException {
		for (ILaunch launch : findMatchingLaunch(new ILaunchConfiguration[] { config })) {
			if (launch.canTerminate()) {
				launch.terminate();
				StandInLaunchDelegate.awaitEnd(launch);
			}
		}
	}

	private static String attribute(ILaunchConfiguration config, String name) {
		return ProbeHandler.attribute(config, name, ""); //$NON-NLS-1$
	}

	private static Shell shell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}
}
