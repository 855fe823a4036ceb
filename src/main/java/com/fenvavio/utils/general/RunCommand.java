package com.fenvavio.utils.general;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a command line through the system shell.
 */
public class RunCommand {
	private final boolean background;
	private final File workDir;
	private final boolean captureOutput;
	private Map<String, String> envp;
	private int exitCode;

	/**
	 * Runs in the current directory, waits, and returns the output.
	 */
	public RunCommand() {
		this(false, null, true);
	}

	/**
	 * @param background    true to start the command and return at once
	 * @param workDir       the directory it runs in, null for the current one
	 * @param captureOutput true to return its output (standard output and error); else it is discarded
	 */
	public RunCommand(boolean background, File workDir, boolean captureOutput) {
		this.background = background;
		this.workDir = workDir;
		this.captureOutput = captureOutput;
	}

	/**
	 * Sets the environment the commands run in.
	 */
	public void buildEnvp(Map<String, String> env) {
		this.envp = env;
	}

	/**
	 * @return the command's output ("" when it is not captured or runs in the background)
	 */
	public String run(String cmdLine) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>(Utils.isWindows() ? List.of("cmd", "/c") : List.of("sh", "-c")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cmd.add(cmdLine);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
		if (envp != null) {
			pb.environment().clear();
			pb.environment().putAll(envp);
		}
		if (!captureOutput || background) {
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		Process process = pb.start();
		if (background) {
			return ""; //$NON-NLS-1$
		}
		String output = captureOutput ? new String(process.getInputStream().readAllBytes(), Charset.defaultCharset()) : ""; //$NON-NLS-1$
		exitCode = process.waitFor();
		return output;
	}

	/**
	 * @return the exit status of the last command that was waited for
	 */
	public int getExitCode() {
		return exitCode;
	}
}
