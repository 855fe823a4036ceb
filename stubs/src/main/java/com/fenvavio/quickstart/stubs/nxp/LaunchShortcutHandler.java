/* Part of the stand-in for NXP MCUXpresso's debug support: the handler of a probe kind's launch-shortcut command (the
 * class attribute names the kind after a colon). Its parameter com.nxp.mcuxpresso.core.debug.support.shortcut.parameter
 * says what to do with the probe for the project of the "selection" variable: "erase" the target's flash, "program"
 * the built program of the project's launch configuration into it, or "attach" a debug session. It reports on the
 * probe's console and then completes the request monitor of the variable "monitor", with an error status on failure. */
package com.fenvavio.quickstart.stubs.nxp;

import java.nio.file.Files;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

public class LaunchShortcutHandler extends AbstractHandler implements IExecutableExtension {
	private static final String PARAMETER = "com.nxp.mcuxpresso.core.debug.support.shortcut.parameter"; //$NON-NLS-1$
	private ProbeHandler handler;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		handler = ProbeHandler.find(String.valueOf(data));
	}

	@Override
	public Object execute(ExecutionEvent event) {
		IEvaluationContext context = (IEvaluationContext) event.getApplicationContext();
		DataRequestMonitor<?> monitor = (DataRequestMonitor<?>) context.getVariable("monitor"); //$NON-NLS-1$
		Object selection = context.getVariable("selection"); //$NON-NLS-1$
		IProject project = selection instanceof IStructuredSelection s && s.getFirstElement() instanceof IProject p ? p : null;
		String action = event.getParameter(PARAMETER);
		StandInProbe probe = handler.getProbe();
		MessageConsole console = new MessageConsole(handler.getProbeName() + " " + action + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ (project == null ? "" : project.getName()), null); //$NON-NLS-1$
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		String report;
		try {
			if ("erase".equals(action)) { //$NON-NLS-1$
				probe.massErase();
				report = "Mass erase of the flash through the " + probe + ": done"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				ILaunchConfiguration[] configs = project == null ? new ILaunchConfiguration[0]
						: NXPLaunchConfigUtils.selectLaunch(project, handler, NXPLaunchConfigUtils.getLaunchConfigurations(project, true), null);
				if (configs == null || configs.length == 0) {
					throw new CoreException(Status.error("No " + handler.getProbeName() + " launch configuration for " + project)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				IFile program = StandInLaunchDelegate.getProgram(configs[0]);
				if ("program".equals(action) && program != null && program.exists()) { //$NON-NLS-1$
					byte[] bytes = Files.readAllBytes(program.getLocation().toFile().toPath());
					probe.program(bytes);
					report = "Programmed " + bytes.length + " bytes of " + program.getFullPath() + " into the flash through the " + probe; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else if ("attach".equals(action)) { //$NON-NLS-1$
					NXPLaunchConfigUtils.launchDebugSession(configs[0], ILaunchManager.DEBUG_MODE, false);
					report = "Attached to the target of the " + probe; //$NON-NLS-1$
				} else {
					throw new CoreException(Status.error("Cannot " + action + " " + configs[0].getName() + ": no program; build the project first")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		} catch (Exception e) {
			report = "Failed: " + e.getMessage(); //$NON-NLS-1$
			monitor.setStatus(Status.error(report, e));
		}
		String text = report;
		try (MessageConsoleStream stream = console.newMessageStream()) {
			stream.println(text);
		} catch (java.io.IOException e) {
			// the report is in the monitor's status too
		}
		// complete the request once the report is on the console
		Job.create(console.getName(), m -> {
			try {
				for (int i = 0; i < 50 && !console.getDocument().get().contains(text); i++) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			monitor.done();
		}).schedule();
		return null;
	}
}
