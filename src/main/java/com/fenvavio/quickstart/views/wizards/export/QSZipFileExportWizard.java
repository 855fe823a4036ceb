/*
 * Wraps the standard zip export wizard so its one page is built from the given selection, optional
 * archive path and overwrite flag, and finishing is handed to that page.
 */
package com.fenvavio.quickstart.views.wizards.export;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.wizards.datatransfer.ZipFileExportWizard;

public class QSZipFileExportWizard extends ZipFileExportWizard {
	private QSWizardArchiveFileResourceExportPage1 mainPage;
	private final IStructuredSelection selection;
	private final String exportFile;
	private final boolean overwrite;

	/**
	 * Chains down with no preset archive path and overwrite off.
	 */
	public QSZipFileExportWizard(IStructuredSelection selection) {
		this (selection, null);
	}

	public QSZipFileExportWizard(IStructuredSelection selection, String exportFile) {
		this(selection, exportFile, false);
	}

	public QSZipFileExportWizard(IStructuredSelection selection,
			String exportFile, boolean overwrite) {
		this.selection = selection;
		this.exportFile = exportFile;
		this.overwrite = overwrite;
	}

	/**
	 * mainPage stays null until the framework calls this, so performFinish depends on addPages
	 * running first.
	 */
	public void addPages() {
		mainPage = new QSWizardArchiveFileResourceExportPage1(selection,
				exportFile, overwrite);
		addPage(mainPage);
	}

	@Override
	public boolean performFinish() {
		return mainPage.finish();
	}
	
}
