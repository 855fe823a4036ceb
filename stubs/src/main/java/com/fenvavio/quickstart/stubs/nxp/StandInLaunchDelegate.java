/* Part of the stand-in for NXP MCUXpresso's debug support: the delegate of the stand-in launch-configuration type. It
 * connects to the probe of the configuration's handler (the one with the configuration's serial number, if it names one),
 * writes the probe's connection record in the project and starts a debug session of the built program: a process that
 * reports on its console and runs until it is terminated. In debug mode the program runs to its end, and the debugger
 * reports the target stopped at its exit (__sys_appexit). */
package com.fenvavio.quickstart.stubs.nxp;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.console.TextConsole;

public class StandInLaunchDelegate implements ILaunchConfigurationDelegate {
	/** The detail of the debugger's event that the target stopped */
	private static final int STOPPED = 0x80000;
	/** The launch's attribute that holds what its session writes when it ends */
	private static final String END_ATTR = "com.fenvavio.quickstart.stubs.end"; //$NON-NLS-1$

	/** @return the program the configuration launches, null when it names none */
	public static IFile getProgram(ILaunchConfiguration config) {
		IProject project = getProject(config);
		String program = ProbeHandler.attribute(config, ProbeHandler.PROGRAM_ATTR, ""); //$NON-NLS-1$
		return project == null || program.isEmpty() ? null : project.getFile(program);
	}

	/** @return the file system path of the probe's connection record for the configuration, null without a project */
	public static IPath getProbeRecord(ILaunchConfiguration config) {
		IProject project = getProject(config);
		return project == null || project.getLocation() == null ? null : project.getLocation().append(config.getName() + ".jtag"); //$NON-NLS-1$
	}

	private static IProject getProject(ILaunchConfiguration config) {
		String name = ProbeHandler.attribute(config, ProbeHandler.PROJECT_ATTR, ""); //$NON-NLS-1$
		return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		ProbeHandler handler = ProbeHandler.find(ProbeHandler.attribute(config, ProbeHandler.HANDLER_ATTR, "")); //$NON-NLS-1$
		IFile program = getProgram(config);
		if (handler == null || program == null || !program.exists()) {
			throw new CoreException(Status.error(config.getName() + ": no program to debug; build the project first")); //$NON-NLS-1$
		}
		StandInProbe probe = handler.getProbe();
		String serial = ProbeHandler.attribute(config, ProbeHandler.SERIAL_ATTR, probe.getSerial());
		if (!serial.equals(probe.getSerial())) {
			throw new CoreException(Status.error("No " + handler.getProbeName() + " probe with serial " + serial + " is connected")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try {
			Files.writeString(getProbeRecord(config).toFile().toPath(),
					"probe=" + handler.getProbeId() + "\nserial=" + serial + "\nprogram=" + program.getFullPath() + '\n'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write the probe's connection record", e)); //$NON-NLS-1$
		}
		String start = "Connected to the " + probe + "\nLoaded " + program.getFullPath() + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ program.getLocation().toFile().length() + " bytes)\nRunning in " + mode + " mode until terminated\n"; //$NON-NLS-1$ //$NON-NLS-2$
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		MIFrame exit = new MIFrame(0, "__sys_appexit", program.getName(), 0); //$NON-NLS-1$
		if (debug) {
			start += "Program finished: the target stopped at " + exit + '\n'; //$NON-NLS-1$
		}
		String end = "Disconnected from the " + probe + '\n'; //$NON-NLS-1$
		launch.setAttribute(END_ATTR, end);
		GDBProcess process = new GDBProcess(launch, new StandInSession(start, end), program.getName() + " [" + handler.getProbeName() + ']', null); //$NON-NLS-1$
		if (debug) {
			// the program runs until its output is on the session's console, then the target stops
			Job.create("Running " + program.getName(), m -> { //$NON-NLS-1$
				awaitConsole(process, exit.toString());
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(stopInfo(exit), DebugEvent.MODEL_SPECIFIC, STOPPED) });
			}).schedule();
		}
	}

	/** Waits until the terminated launch's sessions have written their end on their consoles, as a debugger has disconnected
	 * once it is terminated; call it outside the UI thread, which updates the consoles */
	public static void awaitEnd(ILaunch launch) {
		String end = launch.getAttribute(END_ATTR);
		for (IProcess process : end == null ? new IProcess[0] : launch.getProcesses()) {
			awaitConsole(process, end);
		}
	}

	/** Waits up to 5 s until the process's console shows the text */
	private static void awaitConsole(IProcess process, String text) {
		try {
			for (int i = 0; i < 50 && !(DebugUITools.getConsole(process) instanceof TextConsole console
					&& console.getDocument().get().contains(text)); i++) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** @return the source of the debugger's stop event, which gives the frame the target stopped in */
	private static Object stopInfo(MIFrame frame) {
		try {
			Class<?> type = Platform.getBundle("com.fenvavio.quickstart").loadClass("com.fenvavio.utils.general.ICRTDebugEventInfoStop"); //$NON-NLS-1$ //$NON-NLS-2$
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> switch (method.getName()) {
				case "getFrame" -> frame; //$NON-NLS-1$
				case "equals" -> proxy == args[0]; //$NON-NLS-1$
				case "hashCode" -> System.identityHashCode(proxy); //$NON-NLS-1$
				default -> "Stopped at " + frame; //$NON-NLS-1$
			});
		} catch (ClassNotFoundException | NullPointerException e) {
			return frame; // without the Quickstart plug-in nobody asks for the frame
		}
	}
}
