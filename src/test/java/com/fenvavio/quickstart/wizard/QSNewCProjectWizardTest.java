/*
 * Drives the C project wizard on the UI thread through its pages: the C Project choice, the
 * project name, the STM32F407VG target and a greeting parameter, then Finish. Outside that block
 * it checks the project that was made: its C nature, the target's chip, the generated source and
 * .cproject, and that the source opened in the editor. The finally block closes the editors before
 * deleting the project.
 */
package com.fenvavio.quickstart.wizard;

import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.choose;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.controls;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.finish;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.next;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.views.wizards.advimport.ImportTargetConfigPage;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLParamsPage;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProjectPage;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.general.Reporter;

public class QSNewCProjectWizardTest {
	@Test
	public void theChosenWizardMakesAProjectForThePartWithTheScriptsFilesAndSettingsAndOpensItsSource() throws Exception {
		// The handle exists before the project does, so the finally block can delete it whether or
		// not the wizard got that far.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("gadget_c"); //$NON-NLS-1$
		try {
			ui(() -> {
				QSNewCProjectWizard wizard = new QSNewCProjectWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(Reporter.getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				choose((Composite) dialog.getCurrentPage().getControl(), "C Project"); //$NON-NLS-1$
				next(dialog);
				ImportXMLProjectPage projectPage = (ImportXMLProjectPage) dialog.getCurrentPage();
				// The first Text on the page is taken as the project name.
				Text name = (Text) controls((Composite) projectPage.getControl(), Text.class).get(0);
				name.setText("gadget c"); //$NON-NLS-1$
				// A name with a space must leave the page incomplete; the underscore form then
				// lets Next go on.
				assertFalse(projectPage.isPageComplete());
				name.setText("gadget_c"); //$NON-NLS-1$
				next(dialog);
				ImportTargetConfigPage targetPage = (ImportTargetConfigPage) dialog.getCurrentPage();
				choose((Composite) targetPage.getControl(), "STM32F407VG"); //$NON-NLS-1$
				next(dialog);
				ImportXMLParamsPage paramsPage = (ImportXMLParamsPage) dialog.getCurrentPage();
				// The parameter is found by its name; its text becomes the greeting that the
				// source check looks for.
				for (GadgetData gadget : paramsPage.getData()) {
					if ("PARAM_greeting".equals(gadget.getName())) { //$NON-NLS-1$
						((Text) gadget.getWidget()).setText("Hello gadgets"); //$NON-NLS-1$
					}
				}
				finish(dialog);
				return null;
			});
			flush();
			assertTrue(project.hasNature("org.eclipse.cdt.core.cnature")); //$NON-NLS-1$
			assertEquals("STM32F407VG", TargetConfig.findTargetConfig("gadget_c").getVendorPackage().getChip()); //$NON-NLS-1$ //$NON-NLS-2$
			String source = new String(project.getFile("src/gadget_c.c").getContents().readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			// In the file the text reads printf("Hello gadgets\n"); with a C escape, a backslash
			// followed by n, not a line break.
			assertTrue(source.contains("printf(\"Hello gadgets\\n\");"), source); //$NON-NLS-1$
			String cproject = new String(project.getFile(".cproject").getContents().readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			// hdrlib.newlibnano.semihost is the enumeration id of NewlibNano (semihost): the name
			// is lowercased, each run of other characters becomes a dot and the trailing dot is
			// dropped.
			assertTrue(cproject.contains("DEBUG") && cproject.contains("CONSOLE_semihost") && cproject.contains("hdrlib.newlibnano.semihost"), cproject); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IEditorPart editor = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
			assertEquals("gadget_c.c", editor.getEditorInput().getName()); //$NON-NLS-1$
		} finally {
			// The editors close without saving before the project, and its open source with it, is
			// deleted.
			ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			project.delete(true, true, null);
		}
	}
}
