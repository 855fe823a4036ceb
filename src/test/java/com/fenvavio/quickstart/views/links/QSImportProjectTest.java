/*
 * Runs the import links of the Quickstart view through CProjectLinksTest.run and checks that each
 * one made a project copied into the workspace. One test imports the shipped blinky example from
 * its archive and from its folder by typing into the page fields. The other builds a small C
 * project on disk, zips it, and imports it from the zip and then from the folder. imported deletes
 * each project after checking it, so the same name can be imported again in the next step.
 */
package com.fenvavio.quickstart.views.links;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.wizards.examples.QSWizardProjectsImportPage;
import com.fenvavio.utils.general.Utils;

public class QSImportProjectTest {
	/**
	 * A minimal .project that names the project mine and gives it only the C nature.
	 */
	private static final String PROJECT_FILE = "<projectDescription><name>mine</name><natures>" //$NON-NLS-1$
			+ "<nature>org.eclipse.cdt.core.cnature</nature></natures></projectDescription>"; //$NON-NLS-1$

	private static void finish(WizardDialog dialog) {
		CProjectLinksTest.press(dialog, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
	}

	/** The text fields of the control, in their order */
	private static void texts(Control control, List<Text> found) {
		// Walks depth first in child order, and a Text is added without looking inside it, so the
		// list follows the order of the widget tree.
		if (control instanceof Text text) {
			found.add(text);
		} else if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				texts(child, found);
			}
		}
	}

	/** Checks that the import made the project, copied into the workspace, then deletes it */
	private static void imported(String name, File source) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		try {
			assertTrue(project.isOpen(), name);
			assertTrue(project.getFolder("src").members().length > 0); //$NON-NLS-1$
			// The location must differ from the source folder, which shows that the import copied
			// the files and did not use them in place.
			assertNotEquals(source, project.getLocation().toFile());
		} finally {
			// Deleting with content removes only the workspace copy, since the check above shows
			// it is not the source.
			project.delete(true, true, null);
		}
	}

	@Test
	public void importExampleImportsTheShippedExampleFromItsZipAndFromItsFolder() throws Exception {
		File home = Utils.getExamplesHome().toFile();
		for (String example : new String[] { "blinky.zip", "blinky" }) { //$NON-NLS-1$ //$NON-NLS-2$
			CProjectLinksTest.run("import.example", StructuredSelection.EMPTY, dialog -> { //$NON-NLS-1$
				// the example page has the archive field, then the folder field
				List<Text> fields = new ArrayList<>();
				texts(dialog.getCurrentPage().getControl(), fields);
				Text field = fields.get(example.endsWith(".zip") ? 0 : 1); //$NON-NLS-1$
				field.setText(new File(home, example).getPath());
				// setText does not send a KeyUp, so one is sent by hand to reach the page's
				// listener. Finish is pressed on a timer a second later.
				field.notifyListeners(SWT.KeyUp, null);
				dialog.getShell().getDisplay().timerExec(1000, () -> finish(dialog)); // the typed path is checked once typing pauses
			});
			imported("blinky", new File(home, "blinky")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The shipped example survives both imports, because only the copies were deleted.
		assertTrue(new File(home, "blinky/src/main.c").isFile()); //$NON-NLS-1$
	}

	@Test
	public void importZipAndImportExistingProjectsImportAProjectYouMade() throws Exception {
		Path dir = Files.createTempDirectory("mine"); //$NON-NLS-1$
		Files.createDirectories(dir.resolve("src")); //$NON-NLS-1$
		Files.writeString(dir.resolve(".project"), PROJECT_FILE); //$NON-NLS-1$
		Files.writeString(dir.resolve("src/main.c"), "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The zip sits beside the folder and holds every file under mine/, so the archive has the
		// project as its top folder.
		File zip = dir.resolveSibling(dir.getFileName() + ".zip").toFile(); //$NON-NLS-1$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { ".project", "src/main.c" }) { //$NON-NLS-1$ //$NON-NLS-2$
				out.putNextEntry(new ZipEntry("mine/" + name)); //$NON-NLS-1$
				out.write(Files.readAllBytes(dir.resolve(name)));
			}
		}
		CProjectLinksTest.run("import.zip", StructuredSelection.EMPTY, dialog -> { //$NON-NLS-1$
			((QSWizardProjectsImportPage) dialog.getCurrentPage()).setArchiveFile(zip.getPath());
			finish(dialog);
		});
		imported("mine", dir.toFile()); //$NON-NLS-1$
		CProjectLinksTest.run("import.project", StructuredSelection.EMPTY, dialog -> { //$NON-NLS-1$
			((QSWizardProjectsImportPage) dialog.getCurrentPage()).setDirectory(dir.toString());
			finish(dialog);
		});
		imported("mine", dir.toFile()); //$NON-NLS-1$
		// The source file is still there after both imports and both deletions.
		assertTrue(Files.exists(dir.resolve("src/main.c"))); //$NON-NLS-1$
	}
}
