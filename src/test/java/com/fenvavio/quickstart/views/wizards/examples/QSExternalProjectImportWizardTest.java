package com.fenvavio.quickstart.views.wizards.examples;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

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
