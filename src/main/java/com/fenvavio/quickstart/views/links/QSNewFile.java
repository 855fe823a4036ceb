/*
 * Opens the CDT new source file or new header file wizard for the selected project, chosen by the
 * entry's type option. It is enabled only while a project is selected.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.cdt.ui.wizards.NewHeaderFileCreationWizard;
import org.eclipse.cdt.ui.wizards.NewSourceFileCreationWizard;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class QSNewFile extends AbstractQSLink {
	private static final String SOURCE = "source";
	private static final String HEADER = "header";
	private String type;

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("newcfile");
		}
		super.init(view, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
		type = entry.getOption("type");
	}

	@Override
	public boolean isEnabled() {
		if (getProject() != null)
			return true;
		else
			return false;
	}

	@Override
	public void linkSelected() {

		Object o = null;

		// The type is compared ignoring case, so Source or HEADER also work. Null or any other
		// value leaves o null and shows a message instead of a wizard.
		if (QSNewFile.SOURCE.equalsIgnoreCase(type)) {
			o = new NewSourceFileCreationWizard();
		} else if (QSNewFile.HEADER.equalsIgnoreCase(type)) {
			o = new NewHeaderFileCreationWizard();
		}

		if (o == null) {
			Reporter.showMessageBox(getFormattedLabel(), "Internal: No wizard defined", MessageDialog.INFORMATION);
			return;
		}

		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (getProject() != null) {
			selectionToPass = new StructuredSelection(getProject());
		}

		IWorkbench workbench = PlatformUI.getWorkbench();
		((INewWizard) o).init(workbench, selectionToPass);

		runWizard((IWizard) o);
	}

}
