/*
 * Each test gets a link from the Quickstart view by id, gives it a selection and selects it on the
 * UI thread. When a dialog is expected, a callback is queued with asyncExec beforehand; it waits
 * for the window to appear and drives its widgets. Projects are made by the New C or C++ link and
 * reused by name across tests. Build results are polled on disk through await, and the private
 * build-type mapping is reached by reflection.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.quickstart.views.wizards.cproject.QSCDTMainWizardPage;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.gui.CompositeModifier;

/**
 * The C/C++ project links of the Quickstart view, used as a user would: new project and files, build and clean,
 * export, import files, properties; then the selections that enable them and the build each type asks for.
 */
public class CProjectLinksTest {
	/**
	 * Entry ids in the tests are written without this prefix; link and assertEnablement add it.
	 */
	private static final String PREFIX = "com.fenvavio.quickstart."; //$NON-NLS-1$

	@Test
	public void newCAndCppProjectsHaveTheirNaturesAndDebugAndRelease() throws Exception {
		IProject c = newProject("newc", "tc"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject cpp = newProject("newcpp", "tcpp"); //$NON-NLS-1$ //$NON-NLS-2$
		// A new C project counts as CDT and as executable, but not as C++.
		assertTrue(ProjectUtils.isCDTProject(c) && !ProjectUtils.isCppProject(c) && ProjectUtils.isExecutableProject(c));
		assertTrue(ProjectUtils.isCppProject(cpp));
		assertTrue(c.getFile("src/tc.c").exists() && cpp.getFile("src/tcpp.cpp").exists()); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(new String[] { "Debug", "Release" }, //$NON-NLS-1$ //$NON-NLS-2$
				Arrays.stream(BuildUtils.getRawBuildConfigurations(cpp)).map(cfg -> cfg.getName()).toArray());
		// A new project's active configuration is Debug.
		assertEquals("Debug", BuildUtils.getConfigurationName(c)); //$NON-NLS-1$
	}

	@Test
	public void newSourceAndHeaderFilesAreCreatedInTheSelectedProject() throws Exception {
		IProject project = newProject("newc", "tfiles"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String id : new String[] { "newsource", "newheader" }) { //$NON-NLS-1$ //$NON-NLS-2$
			run(id, new StructuredSelection(project), dialog -> {
				// Index 1 counts visible Text widgets in the depth-first order that texts walks;
				// the file name goes there.
				texts(dialog.getShell()).get(1).setText("util"); //$NON-NLS-1$
				finish(dialog);
			});
		}
		assertTrue(project.getFile("src/util.c").exists()); //$NON-NLS-1$
		// The header content must contain a guard made from the name, so util gives UTIL_H_.
		assertTrue(read(project.getFile("src/util.h")).contains("#define UTIL_H_")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void buildFullBuildCleanAndBuildAllActOnTheOutputFolder() throws Exception {
		IProject project = newProject("newc", "tbuild"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject other = newProject("newc", "tbuildother"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile log = project.getFolder("Debug").getFile("build.log"); //$NON-NLS-1$ //$NON-NLS-2$
		// The views.links entry builds the project; the log is polled because the link returns
		// before the build output appears.
		run("views.links", new StructuredSelection(project), null); //$NON-NLS-1$
		assertTrue(await(() -> read(log).contains("-c src/tbuild.c")), "built"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("Debug/tbuild.axf").exists()); //$NON-NLS-1$
		run("build.clean", new StructuredSelection(project), null); //$NON-NLS-1$
		// Clean removes the whole Debug folder, not only the build output in it.
		assertTrue(await(() -> !project.getFolder("Debug").exists()), "cleaned"); //$NON-NLS-1$ //$NON-NLS-2$
		run("build.full", new StructuredSelection(project), null); //$NON-NLS-1$
		assertTrue(await(() -> read(log).contains("(full build)")), "full"); //$NON-NLS-1$ //$NON-NLS-2$
		// Build all takes an empty selection and still builds other projects, shown by the other
		// project's log.
		run("build.all", StructuredSelection.EMPTY, null); //$NON-NLS-1$
		assertTrue(await(() -> other.getFile("Debug/build.log").exists()), "all"); //$NON-NLS-1$ //$NON-NLS-2$
		// the command that the script action "build" runs builds the project selected for the Build entry
		run("build.clean", new StructuredSelection(project), null); //$NON-NLS-1$
		// The clean first deletes the log, so its reappearance proves the command built the
		// project.
		assertTrue(await(() -> !log.exists()), "cleaned again"); //$NON-NLS-1$
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(PREFIX + "views.links.QSBuildProject", null)); //$NON-NLS-1$
		assertTrue(await(() -> log.exists()), "built by the command"); //$NON-NLS-1$
	}

	@Test
	public void exportWritesTheSelectedProjectsToAZip() throws Exception {
		IProject project = newProject("newc", "texport"); //$NON-NLS-1$ //$NON-NLS-2$
		File zip = Files.createTempDirectory("export").resolve("out.zip").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		run("export", new StructuredSelection(project), dialog -> { //$NON-NLS-1$
			// The export destination is the first Combo in the dialog.
			first(dialog.getShell(), Combo.class).setText(zip.getPath());
			finish(dialog);
		});
		try (ZipFile file = new ZipFile(zip)) {
			// Entries in the zip are rooted at the project name and include the .cproject file.
			assertTrue(file.getEntry("texport/src/texport.c") != null && file.getEntry("texport/.cproject") != null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void importFilesCopiesAFolderIntoTheProject() throws Exception {
		IProject project = newProject("newc", "timport"); //$NON-NLS-1$ //$NON-NLS-2$
		Path dir = Files.createTempDirectory("import"); //$NON-NLS-1$
		Files.writeString(dir.resolve("extra.c"), "int extra;\n"); //$NON-NLS-1$ //$NON-NLS-2$
		run("importfiles", new StructuredSelection(project), dialog -> { //$NON-NLS-1$
			// Next is pressed before the source Combo is looked up, so the lookup searches the
			// next page.
			press(dialog, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL);
			Combo source = first(dialog.getShell(), Combo.class);
			source.setText(dir.toString());
			// setText sends no Selection event, so one is fired by hand to make the page load the
			// folder into its tree.
			source.notifyListeners(SWT.Selection, new Event());
			Tree tree = first(dialog.getShell(), Tree.class);
			CompositeModifier.checkItem(tree, tree.getItems()[0]);
			finish(dialog);
		});
		// Either layout passes: the files under the folder's own name, or directly at the project
		// root.
		assertTrue(project.getFile(dir.getFileName() + "/extra.c").exists() || project.getFile("extra.c").exists()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void importFilesBrowsesForTheFolderFromAnotherProjectNamedInTheField() throws Exception {
		IProject project = newProject("newc", "timport"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("tplain"); //$NON-NLS-1$
		if (!other.exists()) {
			other.create(null);
		}
		other.open(null);
		// An array, so the lambdas below can write the result.
		boolean[] opened = new boolean[1];
		run("importfiles", new StructuredSelection(project), dialog -> { //$NON-NLS-1$
			Composite page = (Composite) dialog.getCurrentPage().getControl();
			first(page, Text.class).setText("/tplain"); //$NON-NLS-1$
			Display display = dialog.getShell().getDisplay();
			// Queued before the button is pressed, because the folder dialog runs its own event
			// loop; the runnable finds the shell holding a ContainerSelectionDialog there, closes
			// it and stores what close returned.
			display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof ContainerSelectionDialog)
					.forEach(s -> opened[0] = ((ContainerSelectionDialog) s.getData()).close()));
			try {
				CompositeModifier.selectButton(first(page, Button.class));
			} finally {
				// The wizard is closed in finally, so a failure does not leave it open for later
				// tests.
				dialog.close();
			}
		});
		assertTrue(opened[0], "the folder dialog opened"); //$NON-NLS-1$
	}

	@Test
	public void projectPropertiesOpenOnTheProject() throws Exception {
		IProject project = newProject("newc", "tprops"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] title = new String[1];
		// Properties opens a window that is not a wizard, so the shell callback is used; its title
		// must name the project.
		run("properties", new StructuredSelection(project), null, shell -> { //$NON-NLS-1$
			title[0] = shell.getText();
			shell.close();
		});
		assertTrue(title[0].contains("tprops"), title[0]); //$NON-NLS-1$
	}

	@Test
	public void selectionsEnableTheLinks() throws Exception {
		IProject c = newProject("newc", "tenable"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("tplain"); //$NON-NLS-1$
		if (!plain.exists()) {
			plain.create(null);
		}
		plain.open(null);
		// The four selections are in this order, and each expected string has one Y or N per
		// selection in the same order. For example, export is NYYN: off with nothing selected or
		// with a file selected.
		IStructuredSelection[] selections = { StructuredSelection.EMPTY, new StructuredSelection(plain),
				new StructuredSelection(c), new StructuredSelection(c.getFile("src/tenable.c")) }; //$NON-NLS-1$
		// enabled for: nothing, a plain project, a C project, a file of a C project
		String[] expected = { "newc", "YYYY", "newcpp", "YYYY", "newsource", "NYYY", "importfiles", "NYYY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"views.links", "NNYY", "build.clean", "NNYY", "build.all", "YYYY", "export", "NYYN", "properties", "NNYY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
				"edit.includes", "NNYY", "edit.defines", "NNYY", "edit.libs", "NNYY", "edit.libpaths", "NNYY", "edit.clib", "NNYY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		assertEnablement(PREFIX, expected, selections);
	}

	@Test
	public void eachBuildTypeAsksForItsBuildKind() throws Exception {
		// getBuildType is private, so it is reached by reflection; renaming it breaks the lookup.
		QSBuildProject link = new QSBuildProject();
		Method getBuildType = QSBuildProject.class.getDeclaredMethod("getBuildType"); //$NON-NLS-1$
		getBuildType.setAccessible(true);
		List<String> kinds = new ArrayList<>();
		for (String type : new String[] { "incremental", "full", "clean", "auto", "buildAll", "unknown" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			link.setBuildType(type);
			QSBuildProject.BuildType kind = (QSBuildProject.BuildType) getBuildType.invoke(link);
			kinds.add(kind.buildType + (kind.buildAll ? "+all" : "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Traced: unknown gets the same kind as incremental, and buildAll gets the same kind as
		// full with the all flag set.
		assertEquals(List.of("10", "6", "15", "9", "6+all", "10"), kinds); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/** A project made by the New C (or C++) project link. */
	static IProject newProject(String linkId, String name) throws Exception {
		// The link runs only when no project has the name, so an existing project is returned as
		// it is, whatever linkId asks for.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			run(linkId, StructuredSelection.EMPTY, dialog -> {
				((QSCDTMainWizardPage) dialog.getCurrentPage()).setInitialProjectName(name);
				finish(dialog);
			});
		}
		return project;
	}

	static AbstractQSLink link(String id) throws Exception {
		return entry(PREFIX + id);
	}

	/** @return the link of the entry id in the Quickstart view */
	static AbstractQSLink entry(String id) throws Exception {
		// showView opens or brings up the view so getDefault has an instance to search; it has to
		// run on the UI thread, as every caller does through ui.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
		return QuickstartView.getDefault().find(id);
	}

	/**
	 * Asserts the enablement of entries for each selection: expected holds pairs of an entry id (after the prefix) and
	 * its Y or N per selection
	 */
	static void assertEnablement(String prefix, String[] expected, IStructuredSelection[] selections) throws Exception {
		// expected holds id and result pairs, so the loop steps by two.
		for (int i = 0; i < expected.length; i += 2) {
			String id = prefix + expected[i];
			StringBuilder enabled = new StringBuilder();
			for (IStructuredSelection selection : selections) {
				// Each check runs on the UI thread and gets the entry again, so the selection just
				// set is the one that counts.
				enabled.append(ui(() -> {
					AbstractQSLink link = entry(id);
					link.setSelection(selection);
					return link.isEnabled();
				}) ? 'Y' : 'N');
			}
			assertEquals(expected[i + 1], enabled.toString(), id);
		}
	}

	static void run(String id, IStructuredSelection selection, Consumer<WizardDialog> inDialog) throws Exception {
		run(id, selection, inDialog, null);
	}

	/** Selects the link with the selection; then handles the wizard (or other) dialog that it opens. */
	static void run(String id, IStructuredSelection selection, Consumer<WizardDialog> inWizard, Consumer<Shell> inShell)
			throws Exception {
		ui(() -> {
			AbstractQSLink link = link(id);
			link.setSelection(selection);
			Display display = Display.getCurrent();
			// Without callbacks nothing is queued, and the link simply runs, as the builds do.
			if (inWizard != null || inShell != null) {
				// An anonymous class rather than a lambda, so it can queue itself again through
				// this until a visible window appears. It is queued before linkSelected because
				// that call may not return until the dialog closes. If no window ever appears, it
				// keeps requeueing.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// A shell's data is the JFace Window that owns it, which is how the dialog
						// object is recovered.
						Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof Window && s.isVisible()).findFirst().orElse(null);
						if (shell == null) {
							display.asyncExec(this);
						} else if (inWizard != null) {
							// The cast requires the first visible window to be a WizardDialog
							// whenever inWizard is given.
							inWizard.accept((WizardDialog) shell.getData());
						} else {
							inShell.accept(shell);
						}
					}
				});
			}
			link.linkSelected();
			return null;
		});
	}

	private static void finish(WizardDialog dialog) {
		press(dialog, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
	}

	static void press(WizardDialog dialog, int id, String label) {
		// modify stores the matching button in the detail's control field, which is then pressed.
		CompositeModifier.Detail[] button = { new CompositeModifier.Detail(0, Button.class, id, label) };
		try {
			new CompositeModifier(dialog.getShell()).modify(button);
		} catch (Exception e) {
			// The checked exception is wrapped, so callers inside Consumer lambdas need not
			// declare it.
			throw new IllegalStateException(e);
		}
		CompositeModifier.selectButton((Button) button[0].control);
	}

	/**
	 * Walks depth first in child order and keeps only visible Text widgets, so the indexes callers
	 * use depend on the page layout.
	 */
	private static List<Text> texts(Composite root) {
		List<Text> texts = new ArrayList<>();
		for (Control control : root.getChildren()) {
			if (control instanceof Text text && text.isVisible()) {
				texts.add(text);
			} else if (control instanceof Composite composite) {
				texts.addAll(texts(composite));
			}
		}
		return texts;
	}

	/**
	 * Depth first and also returns hidden controls; null when nothing of the type is found.
	 */
	static <T extends Control> T first(Composite root, Class<T> type) {
		for (Control control : root.getChildren()) {
			T found = type.isInstance(control) ? type.cast(control) : control instanceof Composite c ? first(c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Turns a missing or unreadable file into "", so await conditions keep polling instead of
	 * failing.
	 */
	private static String read(IFile file) {
		try {
			return Files.readString(file.getLocation().toFile().toPath());
		} catch (java.io.IOException e) {
			return ""; // not written yet //$NON-NLS-1$
		}
	}

	/**
	 * Polls every 50 ms up to 600 times, about 30 seconds, then returns one last check, so a
	 * condition that becomes true at the end still passes.
	 */
	private static boolean await(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
