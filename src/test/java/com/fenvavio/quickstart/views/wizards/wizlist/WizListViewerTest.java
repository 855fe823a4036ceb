/*
 * Checks which entries the wizard list page shows for each way of opening it: the C and C++ New
 * wizards each list MCU projects and their own project type, while the Quickstart view's link
 * wizard lists both types.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.items;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.press;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.rethrow;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.utils.general.Reporter;

public class WizListViewerTest {
	/**
	 * Opens the wizard without blocking, reads its first page through items and closes the dialog
	 * in finally, even when reading fails.
	 */
	private static List<String> listed(IWorkbenchWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(Reporter.getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			return items((Composite) dialog.getCurrentPage().getControl());
		} finally {
			dialog.close();
		}
	}

	private static INewWizard fileNew(String id) throws Exception {
		// Gives a fresh wizard from the New-wizard registry; findWizard gives null for an
		// unregistered id, which fails here.
		return (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
	}

	@Test
	public void theWizardListShowsTheWizardsOfTheNatureOfItsProjectWizard() throws Exception {
		ui(() -> {
			// File > New: the C and the C++ wizards
			assertEquals(List.of("MCU projects", "C Project"), listed(fileNew("com.fenvavio.quickstart.wizard.QSNewCProjectWizard"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(List.of("MCU projects", "C++ Project"), listed(fileNew("com.fenvavio.quickstart.wizard.QSNewCPPProjectWizard"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// the link's wizard: no nature, every wizard
			List<String> all = new ArrayList<>();
			// The view is shown first, so it is open before QuickstartView.getDefault() is asked
			// for the link.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
			// The callback fills all, so the assertion after linkSelected holds only if the link's
			// dialog has opened by then.
			whenOpen(WizardDialog.class, dialog -> {
				all.addAll(items((Composite) dialog.getCurrentPage().getControl()));
				// Cancel closes the link's wizard without making a project.
				press(dialog, IDialogConstants.CANCEL_ID);
			});
			QuickstartView.getDefault().find("com.fenvavio.quickstart.create.wizard").linkSelected(); //$NON-NLS-1$
			assertEquals(List.of("MCU projects", "C Project", "C++ Project"), all); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		});
		rethrow();
	}
}
