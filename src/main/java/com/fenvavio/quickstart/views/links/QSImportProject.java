/*
 * Opens the external project import wizard in a mode chosen by the entry's type option, titled
 * with the entry label and given its URL option. The importTypes table maps example, zip, project
 * and all, matched ignoring case, to the wizard's import constants. On OK, the created projects
 * are shown and the parts support configuration refreshes its projects.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.examples.QSExternalProjectImportWizard;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Import a project
 */
public class QSImportProject extends AbstractQSLink {

	
	private static class ImportType {
		String name;
		int importType;

		ImportType(String name, int type) {
			this.name = name;
			importType = type;
		}
	}

	/**
	 * Looked up by a linear scan where the first match wins, so a new mode means a new row here.
	 */
	ImportType[] importTypes = { new ImportType("example", QSExternalProjectImportWizard.IMPORT_EXAMPLES),
			new ImportType("zip", QSExternalProjectImportWizard.IMPORT_ZIPS),
			new ImportType("project", QSExternalProjectImportWizard.IMPORT_PROJECTS),
			new ImportType("all", QSExternalProjectImportWizard.IMPORT_ALL) };

	protected String type;
	protected String title;
	protected String onlineLocation;

	public String getDialogHelpContextID() {
		return "org.eclipse.ui.import_wizard_context";
	}

	/**
	 * A null type matches no row, because equalsIgnoreCase(null) is false. Like an unknown name,
	 * it falls through to 10.
	 */
	private int getImportType() {
		for (ImportType importType : importTypes) {
			if (importType.name.equalsIgnoreCase(type)) {
				return importType.importType;
			}
		}
		// No matching import type
		return 10;
	}

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("import_wiz");
		}
		super.init(view, entry, img, EVENT_FLAG_SELECTION);
		title = entry.getLabel();
		type = entry.getOption("type");
		onlineLocation = entry.getOption("URL");
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void linkSelected() {
		// The wizard always starts from an empty selection, whatever is selected in the workspace.
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		int curType = getImportType();
		QSExternalProjectImportWizard wizard = new QSExternalProjectImportWizard(title, curType, onlineLocation);
		IWorkbench workbench = PlatformUI.getWorkbench();
		wizard.init(workbench, selectionToPass);
		int result = runWizard(wizard);
		if (result == Window.OK) {
			List<?> list = wizard.getCreatedProjects();
			showResource(list, IResource.FILE, ".*");
			PartSupportConfiguration.getInstance().refreshProjects();
		}

	}
}
