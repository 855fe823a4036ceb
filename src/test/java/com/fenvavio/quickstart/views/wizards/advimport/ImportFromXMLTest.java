/*
 * Tests the import of project and workspace XML descriptions, either through ImportFromXMLWizard
 * or by calling ImportXMLProject.process directly. Each test writes its files under a fresh temp
 * directory, runs the import on the UI thread through ui, and then checks the workspace, the build
 * settings, the links, the chip configuration or the log. Project names that an import should
 * create go into projects before the import runs, so the AfterEach method deletes them even when a
 * later assertion fails. Tests that expect a failed import turn Reporter batch mode on and turn it
 * off again in a finally block, so later tests run with it off.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.settings.MBSSettingsUtils;

public class ImportFromXMLTest {
	/**
	 * Option ids for MBSSettingsUtils.getOptionValue, used to read back the include paths and
	 * defined symbols that the description sets.
	 */
	static final String INCLUDES = "cdt.standin.option.include.paths"; //$NON-NLS-1$
	static final String DEFINES = "cdt.standin.option.def.symbols"; //$NON-NLS-1$

	/**
	 * Filled per test instance; deleteProjects goes through it after each test.
	 */
	private final List<String> projects = new ArrayList<>();

	@AfterEach
	public void deleteProjects() throws Exception {
		for (String name : projects) {
			project(name).delete(true, true, null);
		}
	}

	/**
	 * Only a handle: the project need not exist, and tests call exists() on it to check that an
	 * import did not happen.
	 */
	static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * Parent directories are created first, so nested paths such as tree/main.c can be written in
	 * one call; the written path is returned so callers can keep it.
	 */
	static Path write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	/** Runs the import wizard on the file as a user does: types its path, presses Finish; whether it finished */
	private static boolean importWithWizard(Path xml) throws Exception {
		// All dialog work runs inside ui, and the result of performFinish is passed back out.
		return ui(() -> {
			ImportFromXMLWizard wizard = new ImportFromXMLWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Without this, open() would run its own event loop until the dialog closed, and the
			// lines that type the path and finish would never run.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// The first Text found depth-first is taken to be the path field; if the shell has
				// none, findText returns null and this line throws.
				findText(dialog.getShell()).setText(xml.toString());
				assertTrue(wizard.canFinish(), "the wizard takes the description"); //$NON-NLS-1$
				// Returns false when the import fails, which
				// anImportThatFailsDoesNotFinishTheWizard relies on.
				return wizard.performFinish();
			} finally {
				// Closing in finally keeps a failed canFinish assertion from leaving the dialog
				// open for the next test.
				dialog.close();
			}
		});
	}

	private static Text findText(Composite parent) {
		for (Control c : parent.getChildren()) {
			// A Text child is returned at once; a Composite child is searched recursively; any
			// other control gives null, and the loop moves on.
			Text t = c instanceof Text text ? text : c instanceof Composite comp ? findText(comp) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void aProjectDescriptionImportsIntoACProjectWithItsFilesSettingsLinksAndChip() throws Exception {
		Path dir = Files.createTempDirectory("xmlimport"); //$NON-NLS-1$
		write(dir.resolve("tree/main.c"), "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("tree/version.h"), "#define VERSION \"@VERSION@\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("tree/notes.txt"), "not imported\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("shared/shared.c"), "int shared;\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The two %s markers get the shared folder for the linked resource and the temp root for
		// the path variable; notes.txt is left out by the *.txt exclude, and only *.h files go
		// through the @VERSION@ replacement.
		Path xml = write(dir.resolve("desc/project.xml"), """
				<project name="xmlimp" type="exe" vendor="NXP" chip="LPC1769">
					<buildConfiguration name="Flash" src="Debug"/>
					<import src="../tree" dest="src">
						<exclude>*.txt</exclude>
						<grep pattern="@VERSION@" replace="2.0" filePattern="*.h"/>
					</import>
					<setting id="compiler.inc"><value>inc</value><value>src</value></setting>
					<setting id="compiler.def"><value>BOARD_X</value></setting>
					<linkedResource src="%s" dest="shared"/>
					<pathVariable name="XMLIMP_ROOT" value="%s"/>
				</project>
				""".formatted(dir.resolve("shared"), dir)); //$NON-NLS-1$ //$NON-NLS-2$
		projects.add("xmlimp"); //$NON-NLS-1$
		assertTrue(importWithWizard(xml));

		IProject p = project("xmlimp"); //$NON-NLS-1$
		assertTrue(p.isOpen() && p.hasNature("org.eclipse.cdt.core.cnature")); //$NON-NLS-1$
		assertTrue(p.getFile("src/main.c").exists()); //$NON-NLS-1$
		assertFalse(p.getFile("src/notes.txt").exists(), "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
		// version.h matches *.h, so "@VERSION@" on its first line becomes "2.0", which gives
		// #define VERSION "2.0".
		assertEquals("#define VERSION \"2.0\"", Files.readAllLines(p.getFile("src/version.h").getLocation().toFile().toPath()).get(0)); //$NON-NLS-1$ //$NON-NLS-2$
		// Flash is the configuration the description adds from Debug; a null result means it was
		// never created.
		assertTrue(BuildUtils.getBuildConfiguration(p, "Flash") != null, "the build configuration"); //$NON-NLS-1$ //$NON-NLS-2$
		MBSSettingsUtils mbs = new MBSSettingsUtils("xmlimp"); //$NON-NLS-1$
		// Both configurations must carry the same settings, so the Flash configuration has to hold
		// the include paths and symbols too.
		for (String cfg : new String[] { "Debug", "Flash" }) { //$NON-NLS-1$ //$NON-NLS-2$
			assertArrayEquals(new String[] { "inc", "src" }, mbs.getOptionValue(INCLUDES, null, cfg, null), cfg); //$NON-NLS-1$ //$NON-NLS-2$
			// List equality checks order as well: the chip's symbols DEBUG, CPU_LPC1769 and
			// __CM3__ come first, and BOARD_X from the description comes after them.
			assertEquals(List.of("DEBUG", "CPU_LPC1769", "__CM3__", "BOARD_X"), List.of(mbs.getOptionValue(DEFINES, null, cfg, null)), cfg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		IResource link = p.getFolder("shared"); //$NON-NLS-1$
		assertTrue(link.isLinked());
		assertEquals(dir.resolve("shared").toFile(), link.getLocation().toFile()); //$NON-NLS-1$
		// The directory's URI path ends with '/', so that slash is stripped before it is compared
		// with the variable's path.
		assertEquals(dir.toUri().getPath().replaceAll("/$", ""), p.getPathVariableManager().getURIValue("XMLIMP_ROOT").getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TargetConfig tc = TargetConfig.findTargetConfig("xmlimp"); //$NON-NLS-1$
		assertEquals("LPC1769", tc.getVendorPackage().getChip()); //$NON-NLS-1$
		// The name of the first memory region in the target configuration stored for the imported
		// project.
		assertEquals("MFlash512", tc.getInfolistDB().getConfigInfo().getConfigMemory().getRegions().get(0).name()); //$NON-NLS-1$
	}

	@Test
	public void aWorkspaceDescriptionImportsEachOfItsProjects() throws Exception {
		Path dir = Files.createTempDirectory("xmlws"); //$NON-NLS-1$
		// The project file names itself ${name}, and the name attribute of each workspace entry is
		// what the test then expects to find in the workspace.
		write(dir.resolve("lib/project.xml"), "<project name=\"${name}\" type=\"lib\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		write(dir.resolve("app/project.xml"), "<project name=\"${name}\" type=\"exe\"><requires><value>xmlws_lib</value></requires></project>"); //$NON-NLS-1$ //$NON-NLS-2$
		Path xml = write(dir.resolve("workspace.xml"), """
				<workspace>
					<project name="xmlws_lib" file="lib/project.xml"/>
					<project name="xmlws_app" file="app/project.xml"/>
				</workspace>
				"""); //$NON-NLS-1$
		projects.addAll(List.of("xmlws_app", "xmlws_lib")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(importWithWizard(xml));

		assertTrue(project("xmlws_lib").isOpen()); //$NON-NLS-1$
		assertTrue(project("xmlws_app").isOpen()); //$NON-NLS-1$
		// The requires value in the app's description makes xmlws_lib its one referenced project.
		assertArrayEquals(new IProject[] { project("xmlws_lib") }, project("xmlws_app").getReferencedProjects()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void anImportThatFailsDoesNotFinishTheWizard() throws Exception {
		// A description naming its project "boards/blinky" is expected to make performFinish
		// return false.
		Path xml = write(Files.createTempDirectory("xmlfail").resolve("project.xml"), "<project name=\"boards/blinky\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Reporter.setBatchMode(true);
		try {
			assertFalse(importWithWizard(xml));
		} finally {
			Reporter.setBatchMode(false);
		}
	}

	@Test
	public void aDescriptionWithAnErrorOrAMissingRequiredProjectIsReportedAndNotImported() throws Exception {
		Path dir = Files.createTempDirectory("xmlbad"); //$NON-NLS-1$
		File error = write(dir.resolve("error/project.xml"), """
				<project name="xmlbad_error" type="exe">
					<error msg="This example needs the board package"/>
				</project>
				""").toFile(); //$NON-NLS-1$
		File requires = write(dir.resolve("requires/project.xml"), """
				<project name="xmlbad_requires" type="exe">
					<requires msg="Import the board library first"><value>board_lib</value></requires>
				</project>
				""").toFile(); //$NON-NLS-1$
		List<String> logged = new ArrayList<>();
		// Collects the message of each logged status; it is removed in the finally block so it
		// does not outlive the test.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		Reporter.setBatchMode(true);
		try {
			ui(() -> {
				// Both descriptions go through ImportXMLProject.process directly, without the
				// wizard.
				for (File f : new File[] { error, requires }) {
					new ImportXMLProject("test", PlatformUI.getWorkbench(), true).process(null, new ImportDetails(f.getPath()), //$NON-NLS-1$
							new NullProgressMonitor());
				}
				return null;
			});
		} finally {
			Reporter.setBatchMode(false);
			Platform.removeLogListener(listener);
		}
		// Neither the error element nor a requires entry naming a project that is not in the
		// workspace lets its project be created.
		assertFalse(project("xmlbad_error").exists()); //$NON-NLS-1$
		assertFalse(project("xmlbad_requires").exists()); //$NON-NLS-1$
		assertTrue(logged.stream().anyMatch(m -> m.contains("This example needs the board package")), logged.toString()); //$NON-NLS-1$
		// The logged message for the missing required project has to name both board_lib and the
		// msg text of the requires element.
		assertTrue(logged.stream().anyMatch(m -> m.contains("board_lib") && m.contains("Import the board library first")), //$NON-NLS-1$ //$NON-NLS-2$
				logged.toString());
	}
}
