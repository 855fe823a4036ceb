/*
 * Checks the MCU settings link of the Quickstart view. It opens a preference dialog that shows the
 * project's current part; choosing another part and pressing OK writes that part to the project's
 * preferences file. The starting part is saved up front through TargetConfig. The handling of the
 * dialog is set up before the link is selected, since selecting the link is what opens the dialog.
 */
package com.fenvavio.advproject.properties;

import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.choose;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.controls;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.press;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.rethrow;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.whenOpen;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.utils.general.Utils;

public class MCUPropertyPageTest {
	@Test
	public void theMCUSettingsLinkShowsThePartOfTheProjectAndSavesAnotherPart() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("gadget_mcu"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		try {
			TargetConfig tc = new TargetConfig(project.getName());
			// The vendor package found for this vendor and part is saved as the project's target
			// before any UI opens, so the dialog has a current part to show.
			tc.setVendorPackage(PartSupportConfiguration.getInstance().findChipVendor("NXP", "LPC1769", ChipVendor.class)); //$NON-NLS-1$ //$NON-NLS-2$
			tc.save(null, null);
			List<String> shown = new ArrayList<>();
			// Showing the view and selecting the project both touch widgets, so they run on the UI
			// thread. flush then lets the resulting events be handled before the link is selected.
			ui(() -> {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
				Utils.selectProjectInExplorer(project);
				return null;
			});
			flush();
			ui(() -> {
				// The handler collects the text of every label in the dialog, then picks the new
				// part and presses OK. The collected texts are what the first assertion searches.
				whenOpen(PreferenceDialog.class, dialog -> {
					for (Control label : controls(dialog.getShell(), Label.class)) {
						shown.add(((Label) label).getText());
					}
					choose(dialog.getShell(), "STM32F407VG"); //$NON-NLS-1$
					press(dialog, IDialogConstants.OK_ID);
				});
				QuickstartView.getDefault().find("com.fenvavio.quickstart.settings.mcu").linkSelected(); //$NON-NLS-1$
				return null;
			});
			rethrow();
			// The whole list of label texts is passed as the message, so a failure shows what the
			// dialog actually displayed.
			assertTrue(shown.stream().anyMatch(s -> s.contains("Part: LPC1769")), shown.toString()); //$NON-NLS-1$
			// The chosen part is expected as a key=value line in the project's preferences file,
			// together with a vendor line.
			String saved = Files.readString(project.getLocation().append(".settings/com.fenvavio.config.prefs").toFile().toPath()); //$NON-NLS-1$
			assertTrue(saved.contains("chip=STM32F407VG") && saved.contains("vendor=STMicroelectronics"), saved); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Deleted with contents, so the next run can create the project again.
			project.delete(true, true, null);
		}
	}
}
