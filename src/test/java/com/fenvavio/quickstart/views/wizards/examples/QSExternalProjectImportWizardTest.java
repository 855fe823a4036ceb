package com.fenvavio.quickstart.views.wizards.examples;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.CompositeModifier;
import com.fenvavio.utils.gui.CompositeModifier.Detail;

public class QSExternalProjectImportWizardTest {
	private static WizardDialog open(QSExternalProjectImportWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(child -> find(child, type, found));
		}
		return found;
	}

	/** Types the path in the field as a user would, then presses Finish */
	private static void importFrom(Text field, String path) throws Exception {
		field.setText(path);
		field.notifyListeners(SWT.KeyUp, null);
		Detail finish = new Detail(CompositeModifier.LOCATE, Button.class, IDialogConstants.FINISH_ID, null);
		new CompositeModifier(field.getShell()).modify(new Detail[] { finish });
		CompositeModifier.selectButton((Button) finish.control);
	}

	@Test
	public void importExampleImportsTheShippedExampleFromItsZipAndFromItsFolder() throws Exception {
		File home = Utils.getExamplesHome().toFile();
		assertTrue(new File(home, "blinky.zip").isFile()); //$NON-NLS-1$
		assertTrue(new File(home, "blinky/.project").isFile()); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky"); //$NON-NLS-1$
		for (String example : new String[] { "blinky.zip", "blinky" }) { //$NON-NLS-1$ //$NON-NLS-2$
			ui(() -> {
				QSExternalProjectImportWizard wizard = new QSExternalProjectImportWizard("Import example", //$NON-NLS-1$
						QSExternalProjectImportWizard.IMPORT_EXAMPLES);
				open(wizard);
				// the selection page has the archive field, then the folder field
				List<Text> fields = find(wizard.getPages()[0].getControl(), Text.class, new ArrayList<>());
				importFrom(fields.get(example.endsWith(".zip") ? 0 : 1), new File(home, example).getPath()); //$NON-NLS-1$
				assertEquals(List.of(project), wizard.getCreatedProjects());
				return null;
			});
			try {
				assertTrue(project.isOpen() && project.getFile("src/main.c").exists(), example); //$NON-NLS-1$
				assertNotEquals(new File(home, "blinky"), project.getLocation().toFile()); //$NON-NLS-1$
			} finally {
				project.delete(true, true, null);
			}
		}
		assertTrue(new File(home, "blinky/src/main.c").isFile()); //$NON-NLS-1$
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
					QSWizardProjectsImportPage page = (QSWizardProjectsImportPage) wizard.getPages()[wizard.getPageCount() - 1];
					List<Button> radios = find(page.getControl(), Button.class, new ArrayList<>()).stream()
							.filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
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
