/*
 * Wraps the platform's archive export page so it can run unattended when given an export file. A
 * non-null exportFile makes the page silent. It then finds the wizard's Finish button before
 * building the page, puts the file in the destination combo, and clicks Finish asynchronously once
 * the page is shown. overwrite answers yes to the page's yes/no questions without asking. Without
 * a file, the page still hides one control, and it preselects the resolve-linked-resources
 * checkbox.
 */
package com.fenvavio.quickstart.views.wizards.export;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.gui.CompositeModifier;
import com.fenvavio.utils.gui.CompositeModifier.Detail;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceExportPage1;

public class QSWizardArchiveFileResourceExportPage1 extends
		WizardArchiveFileResourceExportPage1 {

	private final String exportFile;
	Boolean silent = false;
	boolean overwrite;
	Button finishButton;
	
	public QSWizardArchiveFileResourceExportPage1(
			IStructuredSelection selection, String exportFile, boolean overwrite) {
		super(selection);
		this.exportFile = exportFile;
		silent = (exportFile != null);
		this.overwrite = overwrite;
		setTitle(Messages.getString("QSWizardArchiveFileResourceExportPage1.0")); //$NON-NLS-1$
		setDescription(Messages.getString("QSWizardArchiveFileResourceExportPage1.1")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// Runs before super.createControl and searches from the composite two levels above parent.
		// The Finish button with FINISH_ID and its label must already exist there.
		getFinishButton(parent);
		super.createControl(parent);
		try {
			modifyPage(parent, exportFile);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		// In silent mode the superclass's default choice for linked resources is kept.
		if (!silent && resolveLinkedResourcesCheckbox != null) {
			resolveLinkedResourcesCheckbox.setSelection(true);
		}
	}

	private void execFinish() {
		// Defers the click to a later turn of the UI event loop, after setVisible and its caller
		// have returned. If the button was not found, nothing happens.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (finishButton != null) {
					CompositeModifier.selectButton(finishButton);
				}
			}
		});
	}

	private void getFinishButton(Composite parent) {
		if (silent) {
			CompositeModifier modifier = new CompositeModifier(parent.getParent().getParent());
			Detail[] wizardDetails = { new Detail(CompositeModifier.LOCATE, Button.class, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL) };
			try {
				modifier.modify(wizardDetails);
				finishButton = (Button) wizardDetails[0].control;
			} catch (Exception e) {
				Activator.getDefault().reportException(e);
			}
		}
	}
	
	private static void modifyPage(Composite parent, String exportFile) throws Exception {
		CompositeModifier mod = new CompositeModifier(parent);
		// Always hides control 14 and locates control 11. Only a Combo at 11 receives exportFile;
		// otherwise the destination is left as the superclass set it.
		Detail[] details = {new Detail(CompositeModifier.HIDE, 14), new Detail(CompositeModifier.LOCATE, 11) };
		mod.modify(details);
		Control destination = details[1].control;
		if (destination instanceof Combo && exportFile != null) {
			((Combo) destination).setText(exportFile);
		}
	}

	@Override
	protected boolean queryYesNoQuestion(String message) {
		// When overwrite is true, every yes/no question the page asks is answered yes, not only
		// overwrite prompts.
		if (overwrite)
			return true;
		return super.queryYesNoQuestion(message);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Silent mode finishes only when the page becomes visible, so hiding it does nothing.
		if (visible && silent)
			execFinish();
	}
	
	
}
