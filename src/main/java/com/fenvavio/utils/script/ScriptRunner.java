package com.fenvavio.utils.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.fenvavio.utils.general.Reporter;

/**
 * Runs an automation script in the background: one action with its parameters per line ("build MyProject Debug"),
 * each handed to the first registered script action handler that can run it, with a delay before each line.
 * Blank lines and lines starting with # are skipped. The script stops at the first line that fails.
 */
public class ScriptRunner implements IScriptHub {
	private static final String HANDLERS = "com.fenvavio.quickstart.scripthandlers"; //$NON-NLS-1$
	private final List<String> lines;
	private final int delaySeconds;
	private int line;

	/**
	 * Start running the script
	 *
	 * @param delaySeconds the delay before each line, for the IDE to settle
	 */
	public ScriptRunner(File script, int delaySeconds) throws IOException {
		this.lines = Files.readAllLines(script.toPath());
		this.delaySeconds = delaySeconds;
		Job job = new Job("Script " + script.getName()) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = runScript(monitor);
				if (!status.isOK()) {
					Reporter.log(status);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public int getLine() {
		return line;
	}

	IStatus runScript(IProgressMonitor monitor) {
		List<AbstractScriptActionHandler> handlers = new ArrayList<AbstractScriptActionHandler>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(HANDLERS)) {
			try {
				handlers.add((AbstractScriptActionHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Reporter.log(e);
			}
		}
		for (line = 1; line <= lines.size() && !monitor.isCanceled(); line++) {
			String text = lines.get(line - 1).trim();
			if (text.isEmpty() || text.startsWith("#")) { //$NON-NLS-1$
				continue;
			}
			String[] words = text.split("\\s+"); //$NON-NLS-1$
			String action = words[0];
			String[] params = Arrays.copyOfRange(words, 1, words.length);
			try {
				Thread.sleep(delaySeconds * 1000L);
			} catch (InterruptedException e) {
				return Status.CANCEL_STATUS;
			}
			AbstractScriptActionHandler handler = handlers.stream().filter(h -> h.canRunAction(this, action, params)).findFirst().orElse(null);
			IStatus status = handler == null
					? Status.error(String.format("Unknown action %s at line %d", action, line)) //$NON-NLS-1$
					: handler.runAction(this, action, params);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}
}
