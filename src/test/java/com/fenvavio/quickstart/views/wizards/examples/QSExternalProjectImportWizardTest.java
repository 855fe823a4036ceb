/*
 * Tests the external-project import wizard on the UI thread, each test opening a non-blocking
 * dialog through open and closing it in a finally block. One test zips two small projects, one
 * with bytes of its source inverted, and checks that after a failed finish the wizard can still
 * finish with the other archive. The other checks, for each import mode, the first page and which
 * sources the projects page offers.
 */
package com.fenvavio.quickstart.views.wizards.examples;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class QSExternalProjectImportWizardTest {
	/**
	 * init must run before the dialog is built; without blocking, open returns at once, so the
	 * caller can drive the pages and must close the dialog itself.
	 */
	private static WizardDialog open(QSExternalProjectImportWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Depth-first walk that adds each widget of the given type to found and returns that same
	 * list, so callers pass in a fresh one.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(child -> find(child, type, found));
		}
		return found;
	}

	/** A zip of the project: its description and a source, whose data is damaged if asked */
	private static File zip(String name, boolean damaged) throws Exception {
		File zip = Files.createTempDirectory(name).resolve(name + ".zip").toFile(); //$NON-NLS-1$
		StringBuilder source = new StringBuilder();
		// Four hundred lines make the source entry long enough that the bytes inverted below, 100
		// past the start of its name, fall inside its data.
		for (int i = 0; i < 400; i++) {
			source.append("int v" + i + " = " + i * 7 + ";\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name + "/.project")); //$NON-NLS-1$
			out.write(("<projectDescription><name>" + name + "</name></projectDescription>").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
			out.putNextEntry(new ZipEntry(name + "/src/main.c")); //$NON-NLS-1$
			out.write(source.toString().getBytes());
		}
		if (damaged) {
			byte[] bytes = Files.readAllBytes(zip.toPath());
			// ISO-8859-1 maps each byte to one char, so the index is the byte offset; the first
			// match is the entry's local header, which comes before its data.
			int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf(name + "/src/main.c") + 100; //$NON-NLS-1$
			// XOR with 0xFF inverts each of the 20 bytes, e.g. 0x3A becomes 0xC5.
			for (int i = at; i < at + 20; i++) {
				bytes[i] ^= 0xFF;
			}
			Files.write(zip.toPath(), bytes);
		}
		return zip;
	}

	@Test
	public void afterAFailedImportAnotherChoiceCanBeFinished() throws Exception {
		File damaged = zip("tdamaged", true); //$NON-NLS-1$
		File good = zip("tgood", false); //$NON-NLS-1$
		ui(() -> {
			ErrorDialog.AUTOMATED_MODE = true; // the import's error is logged, not shown
			QSExternalProjectImportWizard wizard = new QSExternalProjectImportWizard(null, QSExternalProjectImportWizard.IMPORT_ZIPS);
			WizardDialog dialog = open(wizard);
			try {
				QSWizardProjectsImportPage page = (QSWizardProjectsImportPage) wizard.getPages()[0];
				page.setArchiveFile(damaged.getPath());
				// performFinish is called directly, not through the Finish button, so its result
				// can be asserted.
				assertFalse(wizard.performFinish(), "the damaged archive fails"); //$NON-NLS-1$
				page.setArchiveFile(good.getPath());
				assertTrue(wizard.canFinish());
			} finally {
				ErrorDialog.AUTOMATED_MODE = false;
				dialog.close();
				// The failed import may leave a tdamaged project behind; the good archive is only
				// chosen, never imported, so no tgood project exists.
				ResourcesPlugin.getWorkspace().getRoot().getProject("tdamaged").delete(true, true, null); //$NON-NLS-1$
			}
			return null;
		});
	}

	@Test
	public void eachImportTypeOffersItsPagesAndSources() throws Exception {
		// type: the first page's class, then whether the folder and the archive choices are visible and enabled
		Object[][] cases = { { QSExternalProjectImportWizard.IMPORT_EXAMPLES, QSExampleSelectionPage.class, false, false },
				{ QSExternalProjectImportWizard.IMPORT_ZIPS, QSWizardProjectsImportPage.class, false, true },
				{ QSExternalProjectImportWizard.IMPORT_PROJECTS, QSWizardProjectsImportPage.class, true, false },
				{ QSExternalProjectImportWizard.IMPORT_ALL, QSWizardProjectsImportPage.class, true, true } };
		for (Object[] c : cases) {
			ui(() -> {
				QSExternalProjectImportWizard wizard = new QSExternalProjectImportWizard(null, (Integer) c[0]);
				WizardDialog dialog = open(wizard);
				try {
					assertInstanceOf((Class<?>) c[1], wizard.getPages()[0], c[0].toString());
					// The projects import page is the last page in every mode; in IMPORT_EXAMPLES
					// it follows the example selection page.
					QSWizardProjectsImportPage page = (QSWizardProjectsImportPage) wizard.getPages()[wizard.getPageCount() - 1];
					// Radio buttons are kept in tree order: the first is taken as the folder
					// choice, the second as the archive choice.
					List<Button> radios = find(page.getControl(), Button.class, new ArrayList<>()).stream()
							.filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
					// A choice counts as offered only when it is both visible and enabled; e.g.
					// IMPORT_ZIPS expects false for the folder and true for the archive.
					assertEquals(c[2], radios.get(0).isVisible() && radios.get(0).getEnabled(), "folder of " + c[0]); //$NON-NLS-1$
					assertEquals(c[3], radios.get(1).isVisible() && radios.get(1).getEnabled(), "archive of " + c[0]); //$NON-NLS-1$
					// the working sets are left out
					assertFalse(find(page.getControl(), Button.class, new ArrayList<>()).stream()
							.anyMatch(b -> b.getText().contains("working sets") && b.isVisible()), c[0].toString()); //$NON-NLS-1$
				} finally {
					dialog.close();
				}
				return null;
			});
		}
	}
}
