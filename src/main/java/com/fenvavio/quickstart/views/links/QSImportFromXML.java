/*
 * Opens the import-from-XML wizard, seeded with the selected project when there is one and an
 * empty selection otherwise. It is always enabled and ignores the wizard's result.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.advimport.ImportFromXMLWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class QSImportFromXML extends AbstractQSLink {
	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("import_wiz");
		}
		// Only the selection event flag is set; isEnabled returns true regardless of what is
		// selected.
		super.init(view, entry, img, EVENT_FLAG_SELECTION);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void linkSelected() {
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (getProject() != null) {
			selectionToPass = new StructuredSelection(getProject());
		}
		ImportFromXMLWizard wizard = new ImportFromXMLWizard();
		IWorkbench workbench = PlatformUI.getWorkbench();
		wizard.init(workbench, selectionToPass);
		runWizard(wizard);

	}
}
