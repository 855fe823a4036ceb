/*
 * Fires the create.cscript link of the Quickstart view and drives the wizard that its script
 * opens: the project name goes into the first text field of the project page, then Next is pressed
 * twice and then Finish. whenOpen registers that handler inside the same ui call, before the link
 * is fired, and rethrow and flush run before any file is read. The test then checks the generated
 * source and the chip of the target configuration stored for the project.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.controls;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.finish;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.next;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.rethrow;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProjectPage;

public class QSImportXMLScriptTest {
	@Test
	public void theLinkRunsItsScriptWithoutAWizardList() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("gadget_script"); //$NON-NLS-1$
		try {
			ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
				whenOpen(WizardDialog.class, dialog -> {
					// the script's wizard starts at the project page
					ImportXMLProjectPage projectPage = (ImportXMLProjectPage) dialog.getCurrentPage();
					((Text) controls((Composite) projectPage.getControl(), Text.class).get(0)).setText("gadget_script"); //$NON-NLS-1$
					next(dialog);
					next(dialog);
					finish(dialog);
				});
				QuickstartView.getDefault().find("com.fenvavio.quickstart.create.cscript").linkSelected(); //$NON-NLS-1$
				return null;
			});
			rethrow();
			flush();
			String source = new String(project.getFile("src/gadget_script.c").getContents().readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			assertTrue(source.contains("printf(\"Hello World\\n\");"), source); //$NON-NLS-1$
			assertEquals("LPC1769", TargetConfig.findTargetConfig("gadget_script").getVendorPackage().getChip()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Editors are closed without saving before the project is deleted with its content.
			ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			project.delete(true, true, null);
		}
	}
}
