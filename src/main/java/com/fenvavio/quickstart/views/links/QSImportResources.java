/*
 * Imports files from the file system into the selected project. It is enabled only when a project
 * is selected and open. linkSelected uses that project both as the wizard's target and as its
 * initial selection.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.files.QSFileSystemImportWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.datatransfer.FileSystemImportWizard;

public class QSImportResources extends AbstractQSLink {

	public String getDialogHelpContextID() {
		return "org.eclipse.ui.import_wizard_context";
	}

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("import_wiz");
		}
		super.init(view, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
	}

	@Override
	public boolean isEnabled() {
		IProject project = getProject();
		if (project == null)
			return false;
		// A closed project disables the link, since it cannot receive imported files.
		return project.isOpen();
	}

	@Override
	public void linkSelected() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IStructuredSelection selectionToPass = new StructuredSelection(getProject());
		// getProject() is called again here, so it must still return the project that enabled the
		// link. The two nulls and true go straight to the wizard's constructor.
		FileSystemImportWizard wizard = new QSFileSystemImportWizard(getProject(), null, null, true);
		wizard.init(workbench, selectionToPass);
		runWizard(wizard);

	}
}
