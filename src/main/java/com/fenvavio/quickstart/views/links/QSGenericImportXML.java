/*
 * Runs the XML script import wizard configured from the entry. Label and tooltip become title and
 * description, and the vendor and part options fall back to the stored target preferences when
 * absent. A type option of wizard, in any case, adds a wizard list. After the wizard ends with OK,
 * the projects it created are shown; any exception along the way is reported rather than thrown.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLScriptWizard;
import com.fenvavio.quickstart.views.wizards.wizlist.WizList;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class QSGenericImportXML extends AbstractQSLink {
	private String description;
	private String title;
	private boolean cppNature;
	private String vendor;
	private String part;
	private boolean usesWizard;

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("import_wiz");
		}
		super.init(view, entry, img, EVENT_FLAG_SELECTION);
		title = entry.getLabel();
		description = entry.getTooltip();

		vendor = entry.getOption("vendor");
		if (vendor == null) {
			vendor = TargetConfig.getVendorPref();
		}

		part = entry.getOption("part");
		if (part == null) {
			part = TargetConfig.getPackagePref();
		}

		cppNature = entry.isCppNature();
		String type = entry.getOption("type");
		usesWizard = "wizard".equalsIgnoreCase(type);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void linkSelected() {
		// The selected project, if any, seeds the wizard; otherwise an empty selection is passed.
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (getProject() != null) {
			selectionToPass = new StructuredSelection(getProject());
		}
		try {
			WizList wizList = null;
			// For any other type, or none, the wizard receives a null list.
			if(usesWizard) {
				wizList = new WizList();
			}
			ImportXMLScriptWizard wizWiz = new ImportXMLScriptWizard(title, description, vendor, part, null, null,
					cppNature, wizList, null);
			IWorkbench workbench = PlatformUI.getWorkbench();
			wizWiz.init(workbench, selectionToPass);
			int result = runWizard(wizWiz);
			if (result == Window.OK) {
				List<?> list = wizWiz.getCreatedProjects();
				// Passed with the file type and the all-matching pattern .* for any file name.
				showResource(list, IResource.FILE, ".*");
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}
}
