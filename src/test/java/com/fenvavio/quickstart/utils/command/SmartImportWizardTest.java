/*
 * Drives the smart import command from start to finish and checks the C++ project it makes. A
 * callback registered with whenOpen fills the wizard pages: the script path on the first page, the
 * project name on the second, then two more pages are passed and the wizard is finished. The test
 * checks the nature and source file of the result, then closes editors and deletes the project.
 */
package com.fenvavio.quickstart.utils.command;

import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.controls;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.finish;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.next;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.rethrow;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.whenOpen;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.general.Utils;

public class SmartImportWizardTest {
	@Test
	public void theCommandMakesTheProjectOfTheScriptTheUserNames() throws Exception {
		// The handle is taken before the project exists, so the finally block can delete it
		// whether or not the import got that far.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("gadget_smart"); //$NON-NLS-1$
		try {
			ui(() -> {
				// The callback must be registered before the command runs, because the command is
				// what opens the dialog.
				whenOpen(WizardDialog.class, dialog -> {
					// The first Text of the first page takes the path of the import script.
					Text script = (Text) controls((Composite) dialog.getCurrentPage().getControl(), Text.class).get(0);
					script.setText(Utils.getWizardHome().append("cpp_project/cpp_project.xml").toOSString()); //$NON-NLS-1$
					next(dialog);
					((Text) controls((Composite) dialog.getCurrentPage().getControl(), Text.class).get(0)).setText("gadget_smart"); //$NON-NLS-1$
					// After the name page, two more Next presses reach the last page, where Finish
					// completes the import.
					next(dialog);
					next(dialog);
					finish(dialog);
				});
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.fenvavio.quickstart.smartImport", null); //$NON-NLS-1$
				return null;
			});
			rethrow();
			flush();
			assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature")); //$NON-NLS-1$
			assertTrue(project.getFile("src/gadget_smart.cpp").exists()); //$NON-NLS-1$
		} finally {
			// Editors are closed without saving before the delete; delete(true, true, null)
			// removes the contents on disk and forces the delete.
			ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			project.delete(true, true, null);
		}
	}
}
