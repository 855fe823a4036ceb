/* Part of the stand-in for NXP MCUXpresso's debug support: the delegate of the stand-in launch-configuration type. It
 * connects to the probe of the configuration's handler (the one with the configuration's serial number, if it names one),
 * writes the probe's connection record in the project and starts a debug session of the built program: a process that
 * reports on its console and runs until it is terminated. */
package com.fenvavio.quickstart.stubs.nxp;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class StandInLaunchDelegate implements ILaunchConfigurationDelegate {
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
		DebugPlugin.newProcess(launch, new StandInSession(start, "Disconnected from the " + probe + '\n'), //$NON-NLS-1$
				program.getName() + " [" + handler.getProbeName() + ']'); //$NON-NLS-1$
	}
}
