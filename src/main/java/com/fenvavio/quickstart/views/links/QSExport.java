/*
 * Exports selected projects through the zip export wizard, and is enabled only when the whole
 * selection consists of projects. The entry option referenced is parsed as a boolean in init. It
 * decides whether the selection is first widened to add the projects each selected resource's
 * project references.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.export.QSZipFileExportWizard;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class QSExport extends AbstractQSLink {

	public static final String REFERENCED = "referenced";
	private boolean exportReferenced = false;

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("export");
		}
		super.init(view, entry, img, FLAG_MULTI_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
		String related = entry.getOption(REFERENCED);
		exportReferenced = Boolean.parseBoolean(related);
	}

	@Override
	public boolean isEnabled() {
		return isSelectionAllProjects();
	}

	/**
	 * Collects the owning project of each selected resource plus that project's direct references
	 * into a set, so duplicates collapse and order is lost. Non-resource elements are dropped, and
	 * only one level of references is followed. Example: selecting A and B, both referencing C,
	 * yields A, B and C once each.
	 */
	IStructuredSelection getReferencedProjects(IStructuredSelection selection) {
		HashSet<IProject> projects = new HashSet<IProject>();
		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			Object type = iterator.next();
			if (type instanceof IResource) {
				IProject project = ((IResource) type).getProject();
				projects.add(project);
				try {
					IProject[] refs = project.getReferencedProjects();
					for(IProject ref : refs) {
						projects.add(ref);
					}
				} catch (CoreException e) {
					Activator.getDefault().log(e);
				}
			}

		}
		IProject[] project = projects.toArray(new IProject[projects.size()]);
		selection = new StructuredSelection(project);
		return selection;
	}
	
	@Override
	public void linkSelected() {
		IStructuredSelection selectionToPass = getSelection();
		if(exportReferenced) {
			selectionToPass = getReferencedProjects(selectionToPass);
		}
		QSZipFileExportWizard wizard = new QSZipFileExportWizard(selectionToPass);
		IWorkbench workbench = PlatformUI.getWorkbench();
		wizard.init(workbench, selectionToPass);
		runWizard(wizard);
	}

}
