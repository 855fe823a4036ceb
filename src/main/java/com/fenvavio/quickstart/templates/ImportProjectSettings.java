/*
 * Template process step that, only when the second argument is "true", turns the third argument's
 * setting entries into one project XML document and applies it to the named project through
 * ImportXML. Each entry supplies an id, an array of values, a path and a build type, and becomes
 * one setting element. The importer is initialised with the project name before any entry is read
 * and is disposed on every path after that. Failures are reported through the plugin's activator
 * instead of being thrown to the template engine.
 */
package com.fenvavio.quickstart.templates;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.ImportXML;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.IProgressMonitor;

public class ImportProjectSettings extends ProcessRunner {
	/**
	 * The placeholders are the escaped project name and then all setting elements joined in
	 * argument order.
	 */
	private final String projectXML = "<project name=\"%s\">\n%s</project>\n"; //$NON-NLS-1$
	private final String settingXML = "<setting id=\"%s\" buildType=\"%s\" path=\"%s\">\n%s</setting>\n"; //$NON-NLS-1$
	private final String valueXML = "<value>%s</value>\n"; //$NON-NLS-1$
	private final String EMPTY_STRING = ""; //$NON-NLS-1$

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		final String append = args[1].getSimpleValue();
		// Boolean.parseBoolean is true only for "true" in any letter case, so null or any other
		// text returns before the importer is created.
		if (!Boolean.parseBoolean(append)) {
			return;
		}

		final String projectName = args[0].getSimpleValue();
		String buildType = null;

		final ImportXML importer = new ImportXML();			
		importer.init(projectName);
		
		StringBuilder set = new StringBuilder();

		try {
			// Process the arguments
			for (ProcessArgument[] resourcePathObject : args[2].getComplexArrayValue()) {
				final String id = resourcePathObject[0].getSimpleValue();
				final String[] values = resourcePathObject[1].getSimpleArrayValue();

				// Converting the String values into XML value elements
				final StringBuilder val = new StringBuilder();
				// An empty values array leaves the setting with no value elements.
				for (String value : values) {
					val.append(String.format(valueXML, AbstractXMLElement.escape(value)));
				}

				// Converting the String path and build type into XML
				final String path = resourcePathObject[2].getSimpleValue();
				buildType = resourcePathObject[3].getSimpleValue();
				// A blank or whitespace-only build type is treated like a missing one, so it is
				// written as buildType="".
				if ((buildType != null) && (buildType.trim().length() == 0)) {
					buildType = null;
				}
				// A null path becomes path="", while id is inserted as given.
				set.append(String.format(settingXML, id, (buildType == null) ? EMPTY_STRING : buildType, (path == null) ? EMPTY_STRING : AbstractXMLElement.escape(path), val.toString()));
			}

			// Apply the XML to the project
			final String xmlSettings = String.format(projectXML, AbstractXMLElement.escape(projectName), set.toString());
			
			importer.configureProjectSettings(xmlSettings, null, monitor);
		}
		catch (Exception e) {
			// The error is reported and swallowed, so the template run goes on and nothing is
			// applied.
			Activator.getDefault().reportException(e);
		}
		finally {
			// Runs after success and failure alike, releasing the importer set up by init.
			importer.dispose();
		}
	}

}
