/*
 * Configures and runs the platform's external-project import wizard in one of several modes. The
 * constructor writes a dialog-settings section in the plug-in so the import page starts with
 * copy-project on and, in example and zip modes, with the archive option selected. addPages adds
 * an example-selection page only in example mode, then always adds the projects import page.
 * performFinish blocks finishing while that page creates projects, keeps the resulting list, and
 * re-enables the pages when creation fails.
 */
package com.fenvavio.quickstart.views.wizards.examples;

import com.fenvavio.quickstart.Activator;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;

public class QSExternalProjectImportWizard extends ExternalProjectImportWizard {
	public static final int IMPORT_EXAMPLES = 1;
	public static final int IMPORT_ZIPS = 2;
	public static final int IMPORT_PROJECTS = 3;
	/**
	 * IMPORT_ALL matches no case in addPages or in the import page's switch, so no selection page
	 * is added and no group is disabled.
	 */
	public static final int IMPORT_ALL = 0;
	
	private final static String EXTERNAL_PROJECT_SECTION = "ExternalProjectImportWizard"; //$NON-NLS-1$
	private final static String STORE_COPY_PROJECT_ID = "WizardProjectsImportPage.STORE_COPY_PROJECT_ID"; //$NON-NLS-1$
	private final static String STORE_ARCHIVE_SELECTED = "WizardProjectsImportPage.STORE_ARCHIVE_SELECTED"; //$NON-NLS-1$
	private QSWizardProjectsImportPage mainPage;
	private final int importType;
	private final String title;
	private final String onlineLocation;
	private QSExampleSelectionPage selectPage;
	
	public QSExternalProjectImportWizard(String title, int importType, String onlineLocation) {
		this.importType = importType;
		this.title = title;
		this.onlineLocation = onlineLocation;
		// Settings are set here, before addPages creates the pages.
		setDialogSettings(getTempDialogSettings(importType));
	}

	public QSExternalProjectImportWizard(String title, int importType) {
		this(title, importType, null);
	}
	
	@Override
	public void addPages() {
		if (importType == IMPORT_EXAMPLES) {
			selectPage = new QSExampleSelectionPage(title, onlineLocation);
			addPage(selectPage);
		}
		mainPage = new QSWizardProjectsImportPage(title, importType);
		addPage(mainPage);
	}
	
	/**
	 * Reuses the section if it exists, otherwise creates it, then overwrites both keys on every
	 * construction, so earlier values under these keys are replaced. For example, IMPORT_PROJECTS
	 * (3) stores archive-selected false, and IMPORT_ZIPS (2) stores true.
	 */
	private static IDialogSettings getTempDialogSettings(int importType) {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		IDialogSettings thisSection = settings.getSection(EXTERNAL_PROJECT_SECTION);
		if (thisSection == null) {
			thisSection = settings.addNewSection(EXTERNAL_PROJECT_SECTION);
		}
		thisSection.put(STORE_COPY_PROJECT_ID, true);
		if (importType == IMPORT_EXAMPLES || importType == IMPORT_ZIPS)
			thisSection.put(STORE_ARCHIVE_SELECTED, true);
		else
			thisSection.put(STORE_ARCHIVE_SELECTED, false);
		return thisSection;
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		if (title != null) setWindowTitle(title);
		setDefaultPageImageDescriptor(Activator.getDefault().getImageDescriptor("importproj_wiz.png")); //$NON-NLS-1$
	}

	@Override
	public boolean performCancel() {
		// Relies on addPages having created mainPage. Returning true lets the wizard close.
		mainPage.performCancel();
		return true;
	}

	/**
	 * Filled by performFinish even when creation fails, so it may hold a partial list. It stays
	 * null until then.
	 */
	List<?> createdProjects = null;
	/**
	 * Cleared during performFinish so Finish cannot be pressed again while projects are being
	 * created.
	 */
	private boolean canFinish = true;
	
	public List<?> getCreatedProjects() {
		return createdProjects;
	}
	
	@Override
	public boolean canFinish() {
		if (super.canFinish() && canFinish)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean performFinish() {
		// Disables both pages and refreshes the buttons before the long createProjects call, so
		// Finish greys out while it runs.
		canFinish = false;
		if (selectPage != null) {
			selectPage.setPageComplete(false);
			selectPage.setFinishing(true);
		}
		mainPage.setPageComplete(false);
		getContainer().updateButtons();
		boolean result = mainPage.createProjects();
		createdProjects = mainPage.getCreatedProjects();
		if (!result) {
			// the wizard stays open: let the user change the choice and finish again
			canFinish = true;
			if (selectPage != null) {
				selectPage.setFinishing(false);
				selectPage.setPageComplete(true);
			}
			mainPage.setPageComplete(true);
			getContainer().updateButtons();
		}
		return result;
	}
}
