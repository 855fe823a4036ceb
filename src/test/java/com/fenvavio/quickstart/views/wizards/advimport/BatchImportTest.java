package com.fenvavio.quickstart.views.wizards.advimport;

import static com.fenvavio.quickstart.views.wizards.advimport.ImportFromXMLTest.project;
import static com.fenvavio.quickstart.views.wizards.advimport.ImportFromXMLTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.DebugTestUtil;
import com.fenvavio.utils.general.KeyValuePair;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

/**
 * The command-line batch, run with its own command lines as the start-up initialiser runs it.
 */
public class BatchImportTest {
	/**
	 * Shared by every test, and filled once by descriptions().
	 */
	private static Path dir;
	private static Path projectXml;

	/** Writes the descriptions once: a project with the macros NAME and BOARD, and a workspace of two projects */
	private static void descriptions() throws Exception {
		// The files are written once, and later calls reuse those of the first call.
		if (dir != null) {
			return;
		}
		dir = Files.createTempDirectory("batch"); //$NON-NLS-1$
		// main.c defines step before main, and the index check expects the names in that order.
		write(dir.resolve("p/src/main.c"), "static int n;\nvoid step(void) { n++; }\nint main(void) { step(); return n; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// ${NAME} names the project and ${BOARD} ends up in a define. For example, NAME=batchp
		// BOARD=LPCX gives the project batchp built with -DBOARD_LPCX.
		projectXml = write(dir.resolve("p/project.xml"), """
				<project name="${NAME}" type="exe" vendor="NXP" chip="LPC1769">
					<import src="src" dest="src"/>
					<setting id="compiler.def"><value>BOARD_${BOARD}</value></setting>
				</project>
				"""); //$NON-NLS-1$
		// The workspace file gives the names batchlib and batchapp, and app requires batchlib.
		write(dir.resolve("ws/lib/project.xml"), "<project name=\"${name}\" type=\"lib\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("ws/app/project.xml"), "<project name=\"${name}\" type=\"exe\"><requires><value>batchlib</value></requires></project>"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("ws/workspace.xml"), """
				<workspace>
					<project name="batchlib" file="lib/project.xml"/>
					<project name="batchapp" file="app/project.xml"/>
				</workspace>
				"""); //$NON-NLS-1$
	}

	/** Ends the launches, deletes the projects and their launch configurations */
	private static void delete(String... names) throws Exception {
		DebugTestUtil.endLaunches();
		for (String name : names) {
			Arrays.stream(NXPLaunchConfigUtils.getLaunchConfigurations(project(name))).forEach(NXPLaunchConfigUtils::deleteLaunch);
			project(name).delete(true, true, null);
		}
	}

	/** A batch that has read that command line of the IDE (Platform.getCommandLineArgs) */
	static BatchImport batch(String... args) throws Exception {
		// Platform.getCommandLineArgs reads this private static field, so setting it changes the
		// command line the batch reads.
		Field line = Platform.getBundle("org.eclipse.equinox.app").loadClass("org.eclipse.equinox.internal.app.CommandLineArgs") //$NON-NLS-1$ //$NON-NLS-2$
				.getDeclaredField("allArgs"); //$NON-NLS-1$
		line.setAccessible(true);
		// The old value is put back in finally, so the IDE's own arguments hold for everything
		// else.
		Object before = line.get(null);
		line.set(null, args);
		try {
			BatchImport batch = new BatchImport();
			// The batch must read the arguments here, before the field is restored.
			batch.isOptionPresent("-noclose"); // reads the command line //$NON-NLS-1$
			return batch;
		} finally {
			line.set(null, before);
		}
	}

	/** Runs the batch on that command line */
	static IStatus run(String... args) throws Exception {
		return batch(args).executeCommands(new NullProgressMonitor());
	}

	/** Imports the project description as the project of that name */
	private static IProject imported(String name) throws Exception {
		descriptions();
		// BOARD=B only fills the macro.
		run("-XMLimport", projectXml.toString(), "NAME=" + name, "BOARD=B"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return project(name);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 300 times, 100 ms apart, so about 30 seconds. It then asserts once more, so
		// a result arriving at the end still passes.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.call(), "in time"); //$NON-NLS-1$
	}

	private static String text(IProject project, String path) throws Exception {
		return Files.readString(project.getFile(path).getLocation().toFile().toPath());
	}

	@Test
	public void xmlImportOfAProjectWithMacrosAndOfAWorkspaceWritesTheLog() throws Exception {
		descriptions();
		try {
			Path log = dir.resolve("import.log"); //$NON-NLS-1$
			// Two imports in one run: the project with its macros, then the workspace of two
			// projects.
			IStatus status = run("-XMLimport", projectXml.toString(), "NAME=batchp", "BOARD=LPCX", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"-XMLimport", dir.resolve("ws/workspace.xml").toString(), "-logFile", log.toString(), "-index"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertEquals(IStatus.CANCEL, status.getSeverity(), "success asks to close the IDE: " + status); //$NON-NLS-1$
			assertTrue(project("batchp").getFile("src/main.c").exists()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(project("batchlib").isOpen() && project("batchapp").isOpen()); //$NON-NLS-1$ //$NON-NLS-2$
			// A separate later run builds the projects already imported.
			run("-build", "Debug"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(text(project("batchp"), "Debug/build.log").contains("-DBOARD_LPCX"), "the macro's value is in the settings"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String written = Files.readString(log);
			assertTrue(written.contains("Project batchp:") && written.contains("Project batchlib:") && written.contains("Project batchapp:"), written); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The log ends with its summary line.
			assertTrue(written.endsWith("No errors" + System.lineSeparator()), written); //$NON-NLS-1$
			// -index: the indexer, held off during the import, indexes the imported projects
			Path index = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".metadata/.plugins/com.fenvavio.quickstart.stubs/batchp.pdom") //$NON-NLS-1$
					.toFile().toPath();
			// Indexing runs in the background after the batch returns, so the file is waited for.
			await(() -> Files.exists(index) && Files.readAllLines(index).equals(List.of("step", "main"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			delete("batchp", "batchlib", "batchapp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Test
	public void aMissingDescriptionIsCountedInTheLogAndSetsTheExitCode() throws Exception {
		descriptions();
		// The log already holds a line, and with -appendToLog the new entries follow it.
		Path log = write(dir.resolve("append.log"), "earlier run" + System.lineSeparator()); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus status = run("-XMLimport", dir.resolve("none.xml").toString(), "-logFile", log.toString(), "-appendToLog"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(IStatus.ERROR, status.getSeverity());
		// clearProperty returns the exit code and removes it, so the next test starts without one.
		assertEquals("1", System.clearProperty("eclipse.exitcode")); //$NON-NLS-1$
		String written = Files.readString(log);
		assertTrue(written.startsWith("earlier run"), written); //$NON-NLS-1$
		assertTrue(written.contains("none.xml") && written.contains("XML file does not exist") && written.contains("1 errors"), written); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void descriptionsThatFailToImportAreCountedAndTheImportedProjectsAreExported() throws Exception {
		descriptions();
		try {
			// A project name with a slash is expected to fail.
			Path slash = write(dir.resolve("slash/project.xml"), "<project name=\"boards/blinky\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			Path zip = dir.resolve("some.zip"); //$NON-NLS-1$
			Path log = dir.resolve("some.log"); //$NON-NLS-1$
			// One good import and two failing ones, the missing file and the slashed name. That
			// gives exit code 2 and "2 errors".
			IStatus status = run("-XMLimport", projectXml.toString(), "NAME=batchf", "BOARD=B", "-XMLimport", dir.resolve("none.xml").toString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"-XMLimport", slash.toString(), "-export", zip.toString(), "-logFile", log.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals("2", System.clearProperty("eclipse.exitcode")); //$NON-NLS-1$ //$NON-NLS-2$
			String written = Files.readString(log);
			assertTrue(written.contains("boards") && written.contains("2 errors"), written); //$NON-NLS-1$ //$NON-NLS-2$
			try (ZipFile file = new ZipFile(zip.toFile())) {
				// The export still holds the project that did import.
				assertTrue(file.stream().anyMatch(e -> e.getName().equals("batchf/src/main.c")), "the zip holds the imported project"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			delete("batchf"); //$NON-NLS-1$
		}
	}

	@Test
	public void aStepThatFailsIsAnErrorAndSetsTheExitCode() throws Exception {
		try {
			IProject project = imported("batchr"); //$NON-NLS-1$
			// a file where the build puts its output folder
			project.getFile("Debug").create(new ByteArrayInputStream(new byte[0]), true, null); //$NON-NLS-1$
			// The run fails on that file and reports ERROR, with exit code 1.
			assertEquals(IStatus.ERROR, run("-refresh", "-logFile", dir.resolve("refresh.log").toString()).getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("1", System.clearProperty("eclipse.exitcode")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			delete("batchr"); //$NON-NLS-1$
		}
	}

	@Test
	public void buildAndCleanConfigBuildAndCleanTheConfigurationOfTheProjects() throws Exception {
		try {
			IProject project = imported("batchb"); //$NON-NLS-1$
			run("-build", "Debug"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(project.getFile("Debug/batchb.axf").exists()); //$NON-NLS-1$
			// The build log must show a full build.
			assertTrue(text(project, "Debug/build.log").contains("full build"), "-build makes a full build"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			run("-cleanConfig", "Debug"); //$NON-NLS-1$ //$NON-NLS-2$
			// -cleanConfig removes the configuration's output folder.
			assertFalse(project.getFolder("Debug").exists()); //$NON-NLS-1$
		} finally {
			delete("batchb"); //$NON-NLS-1$
		}
	}

	@Test
	public void exportZipsTheProjectsOfTheWorkspace() throws Exception {
		try {
			imported("batche"); //$NON-NLS-1$
			Path zip = dir.resolve("out.zip"); //$NON-NLS-1$
			run("-export", zip.toString()); //$NON-NLS-1$
			try (ZipFile file = new ZipFile(zip.toFile())) {
				assertTrue(file.stream().anyMatch(e -> e.getName().equals("batche/src/main.c")), "the zip holds the project's files"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			delete("batche"); //$NON-NLS-1$
		}
	}

	@Test
	public void createLaunchAndDebugInfoWriteTheConfigurationsOfTheImportedProjectsAndTheirXml() throws Exception {
		descriptions();
		try {
			Path xml = dir.resolve("debug.xml"); //$NON-NLS-1$
			run("-XMLimport", projectXml.toString(), "NAME=batchl", "BOARD=B", "-build", "Debug", "-createLaunch", "-debugInfo", xml.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			assertTrue(NXPLaunchConfigUtils.getLaunchConfigurations(project("batchl")).length >= 2, "one per build configuration"); //$NON-NLS-1$ //$NON-NLS-2$
			String all = Files.readString(xml);
			// Only this project's element is checked, up to its closing tag.
			int at = all.indexOf("<project name=\"batchl\">"); //$NON-NLS-1$
			assertTrue(at >= 0, all);
			String info = all.substring(at, all.indexOf("</project>", at)); //$NON-NLS-1$
			assertTrue(info.contains("<build_config name=\"Debug\"") && info.contains("probeid=\"LinkServer\""), info); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(info.contains("batchl.axf</exec_path>"), info); //$NON-NLS-1$
			// Release was not built in this run, so it must not be listed.
			assertFalse(info.contains("<build_config name=\"Release\""), "only built configurations: " + info); //$NON-NLS-1$ //$NON-NLS-2$
			// without an import, -createLaunch makes them for every program project of the workspace
			Path log = dir.resolve("launch.log"); //$NON-NLS-1$
			run("-createLaunch", "-logFile", log.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			String written = Files.readString(log);
			// The log names the project and ends without errors.
			assertTrue(written.contains("Project batchl:") && written.endsWith("No errors" + System.lineSeparator()), written); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			delete("batchl"); //$NON-NLS-1$
		}
	}

	@Test
	public void aScriptBuildsAndDebugsInTheBackground() throws Exception {
		try {
			IProject project = imported("batchs"); //$NON-NLS-1$
			// A line starting with # is a comment, and each other line is one command.
			Path script = write(dir.resolve("s.txt"), "# build, then debug\nbuild batchs Debug\ndebug batchs LinkServer\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// A zero delay starts the script at once. It runs in the background, so the launch is
			// waited for.
			run("-script", script.toString(), "-scriptDelay", "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			await(() -> NXPLaunchConfigUtils.findMatchingLaunch(project).length > 0);
			assertTrue(project.getFile("Debug/batchs.axf").exists()); //$NON-NLS-1$
		} finally {
			delete("batchs"); //$NON-NLS-1$
		}
	}

	@Test
	public void headlessDebugErasesProgramsAndDebugsToTheExitThenDumpsTheConsoles() throws Exception {
		try {
			IProject project = imported("batchd"); //$NON-NLS-1$
			IStatus status = run("-project", "batchd", "-probe", "LinkServer", "-flashMassErase", "-flashProgram", "-debugProject", "x", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					"-dumpConsole", ".*", "-debugTimeout", "2000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// CANCEL again marks success here.
			assertEquals(IStatus.CANCEL, status.getSeverity(), status.toString());
			assertTrue(Arrays.stream(NXPLaunchConfigUtils.findMatchingLaunch(project)).allMatch(ILaunch::isTerminated), "the session ended"); //$NON-NLS-1$
			assertTrue(text(project, "CDT_Build_Console.txt").contains("Finished building: batchd.axf")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(text(project, "LinkServer_erase_batchd.txt").contains("Mass erase")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(text(project, "LinkServer_program_batchd.txt").contains("Programmed")); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> session = new ArrayList<>();
			// The session's console dump is found by its file name.
			for (Path f : Files.newDirectoryStream(project.getLocation().toFile().toPath(), "*stand_in_probe*.txt")) { //$NON-NLS-1$
				session.add(Files.readString(f));
			}
			// There must be exactly one session dump, and it must show the program reaching its
			// exit.
			assertTrue(session.size() == 1 && session.get(0).contains("func=\"__sys_appexit\""), session.toString()); //$NON-NLS-1$

			// An unknown probe and an unknown project are each an error.
			assertEquals(IStatus.ERROR, run("-project", "batchd", "-probe", "NoSuchProbe", "-debugProject", "x").getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			assertEquals(IStatus.ERROR, run("-project", "nosuchproject", "-probe", "LinkServer", "-debugProject", "x").getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		} finally {
			delete("batchd"); //$NON-NLS-1$
		}
	}

	/** Runs the batch, pressing OK in the message that reports the failure */
	private static IStatus failing(String... args) throws Exception {
		// The handler is set before the run, which shows the message. The 60-second limit turns a
		// message that nobody presses into a failure rather than a hang.
		DebugTestUtil.inNextDialog(shell -> DebugTestUtil.press(shell, "OK")); //$NON-NLS-1$
		return assertTimeoutPreemptively(Duration.ofSeconds(60), () -> run(args));
	}

	@Test
	public void aDebugSessionThatFailsToLaunchOrToChangeStateInTheTimeoutIsAnError() throws Exception {
		try {
			imported("batchf"); //$NON-NLS-1$
			// the timeout is in milliseconds
			IStatus status = failing("-project", "batchf", "-probe", "LinkServer", "-debugProject", "x", "-debugTimeout", "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			assertEquals(IStatus.ERROR, status.getSeverity(), status.toString());
			assertTrue(status.toString().contains("Timeout waiting for debugger"), status.toString()); //$NON-NLS-1$
			// The first session is ended before the second launch.
			DebugTestUtil.endLaunches();
			// a launch that fails ends the wait at once
			status = failing("-project", "batchf", "-probe", "LinkServer", "-probeSerial", "NOSUCH", "-debugProject", "x", "-debugTimeout", "20000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			assertEquals(IStatus.ERROR, status.getSeverity(), status.toString());
			assertTrue(status.toString().contains("serial NOSUCH"), status.toString()); //$NON-NLS-1$
		} finally {
			delete("batchf"); //$NON-NLS-1$
		}
	}

	@Test
	public void argumentsComeFromTheCommandLineAndResponseFilesOptionsRepeatAndIgnoreCase() throws Exception {
		descriptions();
		// Read as the file named after @, one argument per line. The blank line adds to none of
		// the lists checked below.
		Path response = write(dir.resolve("args.rsp"), "-XMLimport\na.xml\n\nTITLE=two words\n-build\nDebug\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Options repeat and ignore case, so -xmlImport and -BUILD add to the values taken from
		// the response file.
		BatchImport batch = batch("@" + response, "-xmlImport", "b.xml", "-BUILD", "Release", "X=1", "-noclose"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		assertArrayEquals(new String[] { "a.xml", "b.xml" }, batch.getFilesFromCommandLine()); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(new String[] { "Debug", "Release" }, batch.getBuildConfigs()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Debug", batch.getOption("-build"), "a single option takes its first value"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		KeyValuePair[] macros = batch.getMacros();
		// Only TITLE and X are macros.
		assertEquals(2, macros.length);
		assertEquals("two words", KeyValuePair.findKey(macros, "TITLE").getValue(), "a response file line is one argument"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("1", KeyValuePair.findKey(macros, "X").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(batch.isOptionPresent("-NoClose")); //$NON-NLS-1$
		assertEquals(1, batch.getCount(), "one pass by default"); //$NON-NLS-1$
		assertEquals(0, batch("-count", "many").getCount(), "no pass for a count that is no number"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
