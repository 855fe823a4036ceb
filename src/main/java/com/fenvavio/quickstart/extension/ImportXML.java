/*
 * Imports XML project settings into a named project while workspace auto-build is turned off. init
 * records the project name and disables auto-build, keeping the value that call returns. Each
 * import or configure call then builds ImportDetails from a file or stream and delegates to
 * ImportXMLProject. Every delegated call restores that kept value in a finally block, so init must
 * run before any of them.
 */
package com.fenvavio.quickstart.extension;

import com.fenvavio.advproject.common.IImportXML;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Process XML Import.
 *
 */
public class ImportXML implements IImportXML {
	private static final String EMPTY_STRING = "";

	// name of the project being configured
	private String projectName;
	/**
	 * Created in init and cleared by dispose; the processing methods call it and so need init
	 * first.
	 */
	private MBSSettingsUtils utils;
	/**
	 * Holds the value returned by setAutoBuild(false) in init. Each processing call hands it back,
	 * even when the import throws.
	 */
	private boolean buildState;

	@Override
	public void dispose() {
		utils = null;
	}

	/**
	 * Process configuration information from the input stream, and configure
	 * a newly created project.
	 *
	 * @param input
	 * @param name
	 * @param macros
	 * @param monitor
	 */
	private void configureProjectSettings(InputStream input, String name, Properties macros, final IProgressMonitor monitor) {
		final ImportDetails settings = new ImportDetails(input, name);
		try {
			new ImportXMLProject(EMPTY_STRING, null, true).configureProjectSettings(projectName, settings, macros, monitor);
		} finally {
			utils.setAutoBuild(buildState);
		}
	}

	/**
	 * Process the XML import described in the xmlSettings file for the
	 * project.
	 *
	 * @param xmlSettings
	 * @param settingsName
	 * @param monitor
	 */
	private void  processXMLimport(File xmlSettings, String settingsName, final IProgressMonitor monitor) {
		final ImportDetails settings = new ImportDetails(xmlSettings, settingsName);
		try {
			new ImportXMLProject(EMPTY_STRING, null, true).processXMLImport(projectName, settings, monitor);
		} finally {
			utils.setAutoBuild(buildState);
		}
	}

	@Override
	public void processXMLimport(File xmlSettings, final IProgressMonitor monitor) throws Exception {
		String settingsName = xmlSettings.getName();
		processXMLimport(xmlSettings, settingsName, monitor);
	}

	@Override
	public void configureProjectSettings(final File xmlSettings, Properties macros,
			final IProgressMonitor monitor) throws Exception {
		String settingsName = xmlSettings.getName();
		// Try-with-resources closes the file once configuration returns or throws.
		try (InputStream input = new FileInputStream(xmlSettings)) {
			configureProjectSettings(input, settingsName, macros, monitor);
		}
	}

	@Override
	public void configureProjectSettings(String xmlSettings, Properties macros,
			final IProgressMonitor monitor) throws Exception {
		// XML supplied as text has no file name, so the class's simple name ("ImportXML") is used
		// as the settings name.
		String settingsName = this.getClass().getSimpleName();
		// The text is encoded as UTF-8 bytes so that ImportDetails reads the same stream type as
		// the file-based overload.
		InputStream input = new ByteArrayInputStream(xmlSettings.getBytes(StandardCharsets.UTF_8));
		configureProjectSettings(input, settingsName, macros, monitor);
	}

	@Override
	public void init(String prjName) {
		this.projectName = prjName;
		this.utils = new MBSSettingsUtils();
		// Auto-build is switched off here and restored only by the processing methods' finally
		// blocks, not by dispose.
		buildState = utils.setAutoBuild(false);
	}

}
