package com.fenvavio.advproject.common;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Applies XML project descriptions and settings files to a project. Its implementation is contributed to the
 * extension point {@link MCUProjectUpdate#IMPORTER_EXTENSION}.
 */
public interface IImportXML {
	/**
	 * Starts work on the project (auto-build is off until {@link #dispose()} or the next import).
	 */
	void init(String projectName);

	/**
	 * Imports the XML project description into the project.
	 */
	void processXMLimport(File xml, IProgressMonitor monitor) throws Exception;

	/**
	 * Applies the &lt;setting&gt;s of the XML file to the project.
	 * 
	 * @param macros ${NAME} values for the settings, may be null
	 */
	void configureProjectSettings(File xml, Properties macros, IProgressMonitor monitor) throws Exception;

	/**
	 * Applies the &lt;setting&gt;s of the XML text to the project.
	 * 
	 * @param macros ${NAME} values for the settings, may be null
	 */
	void configureProjectSettings(String xml, Properties macros, IProgressMonitor monitor) throws Exception;

	void dispose();
}
