/*
 * Reads an XML settings description, through the inherited XML parser and an element factory, into
 * one of three shapes: a workspace with a list of projects, a single project with its build
 * details, or a directory listing. Each constructor resolves the source, parses it and calls
 * extractDetails, which picks the first workspace, project or directory element found and fills
 * workspaceDetails, projectDetails or directoryDetails, setting settingsType to match. The public
 * getters then read from whichever shape was filled; project getters return null, false or an
 * empty array when the description was not a project. The static build and get helpers turn child
 * elements into Properties or ImportOptionValue arrays and are shared by the project and workspace
 * paths.
 */
package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.Path;

/**
 * Parses and holds data from XML description file
 * 
 */
public class ImportDetails extends XMLParser {

	private static final String ELEMENT_DIRECTORY = "directory";
	private static final String ELEMENT_EXCLUDE = "exclude";
	private static final String ELEMENT_FILETYPES = "fileTypes";
	private static final String ELEMENT_INVALID = "invalid";
	public static final String ELEMENT_PROJECT = "project";
	private static final String ELEMENT_REQUIRES = "requires";
	private static final String ELEMENT_ERROR = "error";
	private static final String ELEMENT_SETTING = "setting";
	private static final String ELEMENT_WORKSPACE = "workspace";
	private static final String ELEMENT_VAR = "var";
	private static final String ELEMENT_PARAMETER = "parameter";
	private static final String ELEMENT_RUN = "run";
	private static final String ELEMENT_LINKED_RESOURCE = "linkedResource";
	private static final String ELEMENT_PATH_VARIABLE = "pathVariable";
	private static final String ELEMENT_MEMORY_CONFIG = "memoryConfiguration";
	private static final String ELEMENT_COMMAND = "command";
	private static final String ELEMENT_BUILD_CONFIGURATION = "buildConfiguration";

	private static final String ATTR_EXCLUDE_FILE = "file";
	public static final String ATTR_PROJECT_DESCRIPTION = "description";
	public static final String ATTR_PROJECT_NAME = "name";
	private static final String ATTR_PROJECT_PACKAGE = "chip";
	public static final String ATTR_OPTIONS = "options";
	private static final String ATTR_PROJECT_POST_BUILD = "postBuild";
	private static final String ATTR_PROJECT_PRE_BUILD = "preBuild";
	private static final String ATTR_PROJECT_TARGET = "target";
	private static final String ATTR_PROJECT_BUILDER = "builder";
	private static final String ATTR_PROJECT_BUILDER_ARGS = "builder_args";
	private static final String ATTR_PROJECT_TYPE = "type";
	private static final String ATTR_PROJECT_NATURE = "nature";
	private static final String ATTR_PROJECT_VENDOR = "vendor";
	private static final String ATTR_PROJECT_CHIP_DESCRIPTION_FILE = "chipDescriptionFile";
	private static final String ATTR_REQUIRES_MSG = "msg";
	private static final String ATTR_UPDATE = "update";
	private static final String ATTR_MEMORY_HREF = "href";
	private static final String ATTR_MEMORY_DELETE = "delete";
	private static final String ATTR_MEMORY_MERGE = "merge";
	public static final String ATTR_SOURCE = "src";
	public static final String ATTR_DEST = "dest";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";
	private static final String OPTION_WARNING = "warning";
	public static final String OPTION_FILE = "file";

	/**
	 * These four values are indexes into typeNames, so each must equal the position of its element
	 * name there; getSettingsName relies on that.
	 */
	public static final int SETTINGS_ELEMENT_DIRECTORY = 3;
	public static final int SETTINGS_ELEMENT_INVALID = 0;
	public static final int SETTINGS_ELEMENT_PROJECT = 2;
	public static final int SETTINGS_ELEMENT_WORKSPACE = 1;

	static class DirectoryDetails {
		String file;
		String label;
	}

	/**
	 * Holds one requires or error element: its message, the values listed under it, and whether
	 * its options mark it as a warning rather than an error.
	 */
	class DependencyOrError {
		String msg;
		ImportOptionValue[] values;
		boolean warning = false;
	};

	/**
	 * Inner rather than static so that its constructor can read the enclosing workspaceDetails
	 * variables as the starting set for its own variables.
	 */
	private class ProjectDetails {
		String artifact = null;
		String builder = null;
		String builderArgs = null;
		boolean isCplusplusNature = false; // Default to false
		DependencyOrError[] errorElementsData = null;
		ImportOptionValue[] dependencies = null;
		Properties[] linkedResources = null;
		Properties[] pathVariables = null;
		DependencyOrError[] dependenciesData = null;
		ImportOptionValue[] excludeFiles = null;
		ImportOptionValue[] fileTypes = null;
		final Properties variables;
		final Properties[] parameters;
		String pkg = null;
		String postBuild = null;
		String preBuild = null;
		String projectName = null;
		String type = null;
		String vendor = null;
		String chipDescriptionFile = null;
		String[] options = null;
		ImportOptionValue[] runElements = null;
		boolean updateFlag = false;
		MemoryConfigOptionValue[] memoryConfigHref = null;
		Properties[] buildConfigs = null;

		/**
		 * Reads every project attribute and child list in one pass; the file types, excludes and
		 * run elements stay null when the element has none, while the dependency, error,
		 * parameter, link, path-variable and memory arrays become empty arrays.
		 */
		ProjectDetails(ImportDetailsElement info, String defaultName) {
			type = info.getProperty(ATTR_PROJECT_TYPE);

			String nature = info.getProperty(ATTR_PROJECT_NATURE);
			// Check whether the nature names C++ to determine if the project is C++ or C
			// (?i) Ensures case-insensitivity
			if (nature != null) {
				try {
					// matches needs the whole nature string to fit the pattern, so "Cpp" or "C++"
					// gives true while "c" or "c++ lib" gives false.
					isCplusplusNature = nature.matches(CPLUSPLUS_NATURE);
				} catch (Exception e) {
					Activator.getDefault().log(e);
				}
			}
			projectName = info.getProperty(ATTR_PROJECT_NAME, defaultName);
			// parseBoolean yields true only for "true" in any case; a missing update attribute
			// gives false.
			updateFlag = Boolean.parseBoolean(info.getProperty(ATTR_UPDATE));

			vendor = info.getProperty(ATTR_PROJECT_VENDOR);
			pkg = info.getProperty(ATTR_PROJECT_PACKAGE);
			chipDescriptionFile = info.getProperty(ATTR_PROJECT_CHIP_DESCRIPTION_FILE);

			String opts = info.getProperty(ATTR_OPTIONS);
			if (opts == null) {
				options = new String[0];
			} else {
				// Entries aren't trimmed, so "a, b" yields "a" and " b".
				options = opts.split(",");
			}

			builder = info.getProperty(ATTR_PROJECT_BUILDER);
			builderArgs = info.getProperty(ATTR_PROJECT_BUILDER_ARGS);
			artifact = info.getProperty(ATTR_PROJECT_TARGET);
			postBuild = info.getProperty(ATTR_PROJECT_POST_BUILD);
			preBuild = info.getProperty(ATTR_PROJECT_PRE_BUILD);

			// Starts from an empty set unless workspace variables were already read, in which case
			// project var elements are layered on top of them.
			Properties initial = new Properties();
			if (workspaceDetails != null) {
				initial = workspaceDetails.variables;
			}
			variables = buildVariables(info, initial);

			ArrayList<ImportOptionValue> elements = new ArrayList<>();
			ArrayList<DependencyOrError> elementData = new ArrayList<>();

			// Requires elements are read without the enabled check, and each value also goes into
			// the flat dependencies list used by getDependencies.
			getDependencyOrError(info, ELEMENT_REQUIRES, elements, elementData, true);

			dependencies = elements.toArray(new ImportOptionValue[elements.size()]);
			dependenciesData = elementData.toArray(new DependencyOrError[elementData.size()]);

			elementData = new ArrayList<>();

			// Error elements are filtered by the enabled check and contribute no flat value list,
			// which is why null is passed for elements.
			getDependencyOrError(info, ELEMENT_ERROR, null, elementData, false);

			errorElementsData = elementData.toArray(new DependencyOrError[elementData.size()]);

			ImportOptionValue[] values = getValues(info, ELEMENT_FILETYPES, null, true);

			if (values != null && values.length > 0) {
				fileTypes = values;
			}

			buildConfigs = buildProperties(info, ELEMENT_BUILD_CONFIGURATION, new String[] { ATTR_NAME, ATTR_SOURCE });

			values = getValues(info, ELEMENT_EXCLUDE, ATTR_EXCLUDE_FILE, true);

			if (values != null && values.length > 0) {
				excludeFiles = values;
			}

			parameters = buildParameters(info);

			values = getValues(info, ELEMENT_RUN, null, true);

			if (values != null && values.length > 0) {
				runElements = values;
			}

			linkedResources = buildLinkedFolders(info);
			pathVariables = buildPathVariables(info);
			memoryConfigHref = buildMemoryConfigs(info);

		}

		/**
		 * Builds one DependencyOrError per matching element in document order; when
		 * ignoreEnableCheck is false, disabled elements are skipped entirely.
		 */
		private void getDependencyOrError(ImportDetailsElement info, String elementName,
				ArrayList<ImportOptionValue> elements, ArrayList<DependencyOrError> elementData,
				boolean ignoreEnableCheck) {

			Object[] objects = AbstractXMLElement.findType(info, elementName);

			for (Object object : objects) {
				ImportDetailsElement require = (ImportDetailsElement) object;
				if (!ignoreEnableCheck) {
					if (!require.isEnabled()) // the element is disabled
						continue;
				}
				DependencyOrError dy = new DependencyOrError();
				dy.values = getValues(require, elementName, null, true);
				if (elements != null)
					for (ImportOptionValue io : dy.values) {
						elements.add(io);
					}
				dy.msg = require.getProperty(ATTR_REQUIRES_MSG);
				String opts = require.getProperty(ATTR_OPTIONS);
				if (opts != null) {
					String opt[] = opts.split(",");
					for (String option : opt) {
						// The match is case-insensitive but exact per token, so options
						// "error,Warning" sets the flag while " warning" with a leading space does
						// not.
						if (OPTION_WARNING.equalsIgnoreCase(option)) {
							dy.warning = true;
						}
					}
				}
				elementData.add(dy);
			}
		}
	}

	static class WorkspaceDetails {
		ProjectProperties[] projects;
		Properties variables;
	}

	/**
	 * Order must follow the SETTINGS_ELEMENT constants: index 0 invalid, 1 workspace, 2 project, 3
	 * directory.
	 */
	private static final String[] typeNames = { ELEMENT_INVALID, ELEMENT_WORKSPACE, ELEMENT_PROJECT, ELEMENT_DIRECTORY };

	private static final String ATTR_WORKSPACE_FILE = "file";

	private static final String ATTR_WORKSPACE_LABEL = "label";

	// Case-insensitive match of either "cpp" or "c++"
	private static final String CPLUSPLUS_NATURE = "(?i)(c\\+\\+)|(cpp)";

	private DirectoryDetails[] directoryDetails;

	private ProjectDetails projectDetails;

	/**
	 * Root objects returned by the parser; an empty array when the settings file did not exist.
	 */
	private Object[] settings;

	private File settingsFile;

	/**
	 * Stays invalid unless extractDetails finds a workspace, project or directory element.
	 */
	private int settingsType = SETTINGS_ELEMENT_INVALID;

	private boolean silentMode = false;

	/**
	 * Package-private and read by the ProjectDetails constructor, so it must be set before a
	 * project is built for its variables to be inherited.
	 */
	WorkspaceDetails workspaceDetails;

	private KeyValuePair[] params = null;

	private boolean keepEmptyMacros = false;

	public ImportDetails() {
		this("this_is_a_bug"); //$NON-NLS-1$
	}

	/**
	 * @param baseFile
	 * @param settingsName
	 */
	public ImportDetails(File baseFile, String settingsName) {
		this(baseFile, settingsName, null);
	}

	public ImportDetails(File baseFile, String settingsName, KeyValuePair[] params) {
		this(baseFile, settingsName, params, false);
	}

	/**
	 * Resolves settingsName against baseFile, parses it, and when the CRT_XML_DETAILS_OUTPUT
	 * environment variable names a path, writes the parsed tree back out as XML there.
	 */
	public ImportDetails(File baseFile, String settingsName, KeyValuePair[] params, boolean keepEmptyMacros) {
		this.params = params;
		this.keepEmptyMacros = keepEmptyMacros;
		File file;

		if (baseFile == null) {
			file = new File(settingsName);
		} else {
			// A baseFile that doesn't exist fails isFile and is treated as a directory in the else
			// branch.
			if (baseFile.isFile()) {
				// we have a file
				// so this would be a URL to a settings file
				File lSettingsFile;
				try {
					URL url = new URL(settingsName);
					lSettingsFile = new File(url.getFile());
				} catch (MalformedURLException e) {
					// oh dear, not a URL
					lSettingsFile = new File(settingsName);
				}
				// For example, baseFile /a/b/x.xml with settingsName "y.xml": the name has no
				// protocol so the URL parse fails, cwd/y.xml differs from /a/b/x.xml, and the
				// result is /a/b/y.xml.
				if (lSettingsFile.getAbsolutePath().equals(baseFile.getAbsolutePath())) {
					// this is the same file, so use it as is
					file = lSettingsFile;
				} else {
					File parentDir = baseFile.getParentFile();
					// Resolution here uses settingsName itself, not the path taken from the URL.
					file = new File(parentDir, settingsName);
				}
			} else {
				// we have a directory
				// so this is a relative path
				file = new File(baseFile, settingsName);
			}
		}

		this.settingsFile = file.getAbsoluteFile();
		Activator.getDefault().trace(this.getClass().getSimpleName() + ":" + this.settingsFile.getAbsolutePath());
		// The absolute settingsFile must be set before parse, because extractDetails takes the
		// default project name from its parent directory.
		this.settings = parse(file);

		String env = System.getenv("CRT_XML_DETAILS_OUTPUT");
		if (env != null) {
			File output = new File(env);
			// A write failure is only logged, so the constructor still completes with the parsed
			// settings.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(output))) {
				bw.write(AbstractXMLElement.toXML(settings));
			} catch (IOException e) {
				Reporter.log(e);
			}
		}
	}

	/**
	 * Constructs object from a stream (no settings file)
	 * 
	 * @param settingsStream
	 * @param name
	 * @param params
	 */
	public ImportDetails(InputStream settingsStream, String name, KeyValuePair[] params) {
		this(settingsStream, name, params, false);
	}

	/**
	 * No settingsFile is set on this path, so extractDetails has no default name and a project
	 * without a name attribute gets a null project name.
	 */
	public ImportDetails(InputStream settingsStream, String name, KeyValuePair[] params, boolean keepEmptyMacros) {
		this.params = params;
		this.keepEmptyMacros = keepEmptyMacros;
		Activator.getDefault().trace(this.getClass().getSimpleName() + ":" + name);
		this.settings = parse(settingsStream, name);
	}

	public ImportDetails(InputStream settingsStream, String name) {
		this(settingsStream, name, null);
	}

	/**
	 * @param settingsName
	 */
	public ImportDetails(String settingsName) {
		this((File) null, settingsName, null);
	}

	/**
	 * @param settingsName
	 * @param params
	 */
	public ImportDetails(String settingsName, KeyValuePair[] params) {
		this((File) null, settingsName, params);
	}

	/**
	 * One Properties per enabled parameter element, holding all of its attributes with system
	 * variables expanded in each value.
	 */
	static Properties[] buildParameters(ImportDetailsElement info) {
		ArrayList<Properties> params = new ArrayList<>();
		for (Object o : AbstractXMLElement.findType(info, ELEMENT_PARAMETER)) {
			ImportDetailsElement el = (ImportDetailsElement) o;
			if (!el.isEnabled()) // the element is disabled
				continue;
			Properties props = new Properties();
			for (Enumeration<?> vars = el.propertyNames(); vars.hasMoreElements();) {
				String name = (String) vars.nextElement();
				String value = el.getProperty(name);
				value = Utils.replaceSystemVariables(value);
				props.setProperty(name, value);
			}
			params.add(props);
		}
		return params.toArray(new Properties[params.size()]);
	}

	static Properties[] buildLinkedFolders(ImportDetailsElement info) {
		return buildProperties(info, ELEMENT_LINKED_RESOURCE, new String[] { ATTR_SOURCE, ATTR_DEST });
	}

	static Properties[] buildPathVariables(ImportDetailsElement info) {
		return buildProperties(info, ELEMENT_PATH_VARIABLE, new String[] { ATTR_NAME, ATTR_VALUE });
	}

	/**
	 * Copies only the listed keys from each enabled element; a missing key is left out, and an
	 * element carrying none of them still adds an empty Properties.
	 */
	static Properties[] buildProperties(ImportDetailsElement info, String element, String[] keys) {
		ArrayList<Properties> params = new ArrayList<>();
		for (Object o : AbstractXMLElement.findType(info, element)) {
			ImportDetailsElement el = (ImportDetailsElement) o;
			if (!el.isEnabled()) // the element is disabled
				continue;
			Properties props = new Properties();
			for (String key : keys) {
				String val = el.getProperty(key);
				if (val != null) {
					props.setProperty(key, val);
				}
			}
			params.add(props);
		}
		return params.toArray(new Properties[params.size()]);
	}

	/**
	 * Copies initial first, then overlays every attribute of each var element in document order,
	 * so a later var with the same name replaces both earlier ones and the inherited value.
	 */
	static Properties buildVariables(ImportDetailsElement info, Properties initial) {
		final Properties props = new Properties();

		for (Enumeration<?> init = initial.propertyNames(); init.hasMoreElements();) {
			String key = (String) init.nextElement();
			props.setProperty(key, initial.getProperty(key));
		}

		for (Object o : AbstractXMLElement.findType(info, ELEMENT_VAR)) {
			ImportDetailsElement el = (ImportDetailsElement) o;
			for (Enumeration<?> vars = el.propertyNames(); vars.hasMoreElements();) {
				String name = (String) vars.nextElement();
				String value = el.getProperty(name);
				value = Utils.replaceSystemVariables(value);
				props.setProperty(name, value);
			}
		}

		return props;
	}

	public void discard() {

	}

	public void dispose() {
		settingsFile = null;
		settings = null;
	}

	/**
	 * Only the first element of the first matching kind is used, checked in the order workspace,
	 * project, directory; if none is found settingsType stays invalid.
	 */
	private void extractDetails(Object[] root) {
		Object[] infos;
		String defaultName = null;

		if (settingsFile != null) {
			Activator.getDefault().trace(settingsFile.getAbsolutePath());
			// The default name is the last segment of the folder holding the settings file, e.g.
			// /home/u/proj/settings.xml gives "proj".
			defaultName = new Path(settingsFile.getParentFile().getAbsolutePath()).lastSegment();
		}

		infos = AbstractXMLElement.findType(root, ELEMENT_WORKSPACE);
		if (infos.length > 0) {
			ImportDetailsElement info = (ImportDetailsElement) infos[0];
			setupWorkspace(info, defaultName);
		} else {
			infos = AbstractXMLElement.findType(root, ELEMENT_PROJECT);
			if (infos.length > 0) {
				ImportDetailsElement info = (ImportDetailsElement) infos[0];
				setupProject(info, defaultName, workspaceDetails);
			} else {
				infos = AbstractXMLElement.findType(root, ELEMENT_DIRECTORY);
				if (infos.length > 0) {
					ImportDetailsElement info = (ImportDetailsElement) infos[0];
					setupDirectory(info, defaultName);
				}
			}
		}
	}

	public String getArtifact() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.artifact;
	}

	public String getBuilder() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.builder;
	}

	public String getBuilderArgs() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.builderArgs;
	}

	public Properties[] getBuildConfigs() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.buildConfigs;
	}

	public ImportOptionValue[] getDependencies() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.dependencies;
	}

	/**
	 * Returns the message of the first entry, in document order, whose warning flag equals
	 * warnings and which lists a value equal to value; null if none does.
	 */
	private static String getMessageFromDependencyOrError(DependencyOrError[] data, String value, boolean warnings) {
		for (DependencyOrError dependency : data) {
			for (ImportOptionValue iov : dependency.values) {
				if (value.equals(iov.getValue()) && dependency.warning == warnings) {
					return dependency.msg;
				}
			}
		}

		return null;
	}

	public String getDependenciesMsg(String value, boolean warnings) {
		if ((projectDetails == null) || (value == null)) {
			return null;
		}
		return getMessageFromDependencyOrError(projectDetails.dependenciesData, value, warnings);
	}

	/**
	 * Unlike the other project getters, this returns an empty array rather than null when no
	 * project was read.
	 */
	public String[] getErrorElementsMsg(boolean warnings) {

		ArrayList<String> msgs = new ArrayList<>();

		if (projectDetails != null) {
			for (DependencyOrError el : projectDetails.errorElementsData) {
				if (el.warning == warnings)
					msgs.add(el.msg);
			}
		}

		return msgs.toArray(new String[msgs.size()]);
	}

	public ImportOptionValue[] getExcludeFiles() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.excludeFiles;
	}

	public ImportOptionValue[] getFileTypes() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.fileTypes;
	}

	public Properties[] getLinkedResources() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.linkedResources;
	}

	public Properties[] getPathVariables() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.pathVariables;
	}

	public ImportDetailsElement[] getImportDetails() {
		return getImportDetailsElements(settings, ELEMENT_SETTING);
	}

	/**
	 * The result has one slot per found element; any entry that isn't an ImportDetailsElement
	 * leaves its slot null.
	 */
	private static ImportDetailsElement[] getImportDetailsElements(Object[] data, String name) {
		Object[] types = AbstractXMLElement.findType(data, name);
		ImportDetailsElement[] props = new ImportDetailsElement[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i] instanceof ImportDetailsElement) {
				props[i] = (ImportDetailsElement) types[i];
			}
		}
		return props;
	}

	/**
	 * File types are passed so ImportInfo can use the project's fileTypes list, which is null when
	 * the project declared none.
	 */
	public ImportInfo[] getImportInfo() {
		if (projectDetails != null) {
			return ImportInfo.getImportInfo(settings, getFileTypes());
		} else {
			return new ImportInfo[0];
		}
	}


	public String getPackage() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.pkg;
	}

	public String[] getOptions() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.options;
	}

	public String getPostBuildStep() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.postBuild;
	}

	public String getPreBuildStep() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.preBuild;
	}

	public String getProjectName() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.projectName;
	}

	public boolean isUpdate() {
		if (projectDetails == null) {
			return false;
		}
		return projectDetails.updateFlag;
	}

	public ProjectProperties[] getProjects() {
		if (workspaceDetails == null) {
			return null;
		}
		return workspaceDetails.projects;
	}

	/**
	 * Copies every attribute of each project element under the workspace into its own
	 * ProjectProperties, keeping document order.
	 */
	private static ProjectProperties[] getProjects(ImportDetailsElement info) {
		Object[] types = AbstractXMLElement.findType(info, ELEMENT_PROJECT);
		ProjectProperties[] projects = new ProjectProperties[types.length];

		for (int i = 0; i < types.length; i++) {
			ImportDetailsElement el = (ImportDetailsElement) types[i];

			projects[i] = new ProjectProperties();
			for (Enumeration<?> names = el.propertyNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				String value = el.getProperty(name);
				projects[i].setProperty(name, value);
			}

		}
		return projects;
	}

	public File getSettingsFile() {
		return this.settingsFile;
	}

	public String getSettingsName() {
		// Yields "invalid", "workspace", "project" or "directory" through the index mapping kept
		// by typeNames.
		return typeNames[this.settingsType];
	}

	public boolean getSilent() {
		return this.silentMode;
	}

	public String getType() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.type;
	}

	// project.nature
	public boolean isCplusplusNature() {
		if (projectDetails == null) {
			return false;
		}
		return projectDetails.isCplusplusNature;
	}

	/**
	 * With attrString null every value of each element is taken; otherwise the attribute of that
	 * name is used when present, and the element's values under that name when it is absent. When
	 * ignoreEnableCheck is true disabled elements are included.
	 */
	static ImportOptionValue[] getValues(ImportDetailsElement info, String typeString, String attrString,
			boolean ignoreEnableCheck) {
		ArrayList<ImportOptionValue> list = new ArrayList<>();

		Activator.getDefault().trace(AbstractXMLElement.toXML(info.getChildren()));

		for (Object o : AbstractXMLElement.findType(info, typeString)) {
			ImportDetailsElement el = (ImportDetailsElement) o;

			if (ignoreEnableCheck) {
			} else {
				if (!el.isEnabled()) // the element is disabled
					continue;
			}

			// TODO Should maybe up fix the XML file to use attribute for this type of case
			if (attrString == null) {
				// We take all attributes
				for (ImportOptionValue val : el.getValues()) {
					list.add(val);
				}
			} else { // We cater for cases where either an attribute name is not specified or we want to consider the
						// getValues and not getValuesProperties
				String value = el.getProperty(attrString);
				if (value == null) {
					ImportOptionValue[] vals = el.getValues(attrString);
					for (ImportOptionValue val : vals) {
						list.add(val);
					}
				} else {
					list.add(new ImportOptionValue(value));
				}
			}
		}
		return list.toArray(new ImportOptionValue[list.size()]);
	}

	public Properties getVariables() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.variables;
	}

	public Properties[] getParameters() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.parameters;
	}

	public String getVendor() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.vendor;
	}

	public String getChipDescriptionFile() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.chipDescriptionFile;
	}

	public ImportOptionValue[] getRunElements() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.runElements;
	}

	public MemoryConfigOptionValue[] getMemoryConfig() {
		if (projectDetails == null) {
			return null;
		}
		return projectDetails.memoryConfigHref;
	}

	public ImportDetailsElement[] getExecCommands() {
		return getImportDetailsElements(settings, ELEMENT_COMMAND);
	}

	/**
	 * @return true if the XML describes a directory import.
	 */
	public boolean isDirectory() {
		if (this.settingsType == SETTINGS_ELEMENT_DIRECTORY) {
			return true;
		}
		return false;
	}

	public boolean isProject() {
		if (this.settingsType == SETTINGS_ELEMENT_PROJECT) {
			return true;
		}
		return false;
	}

	/**
	 * False both after dispose clears settings and when parsing found none of the three top-level
	 * kinds.
	 */
	public boolean isValid() {
		if (settings == null) {
			return false;
		}

		if (this.settingsType != SETTINGS_ELEMENT_INVALID) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWorkspace() {
		if (this.settingsType == SETTINGS_ELEMENT_WORKSPACE) {
			return true;
		}
		return false;
	}

	/**
	 * A missing file returns an empty root without calling extractDetails, leaving settingsType
	 * invalid so isValid is false.
	 */
	private Object[] parse(File xmlFile) {
		Object[] root = new Object[0];
		if (xmlFile != null && xmlFile.exists()) {
			// The factory receives params and keepEmptyMacros, which is why both fields are
			// assigned before parse in each constructor.
			ImportDetailsFactory factory = new ImportDetailsFactory(params, keepEmptyMacros);
			root = parseXML(xmlFile, factory);
			extractDetails(root);
		}

		return root;
	}

	private Object[] parse(InputStream in, String name) {
		Object[] root = new Object[0];
		ImportDetailsFactory factory = new ImportDetailsFactory(params, keepEmptyMacros);
		root = parseXML(in, name, factory);
		extractDetails(root);

		return root;

	}

	/**
	 * @param silent true means no user interaction
	 */
	public void setSilent(boolean silent) {
		this.silentMode = silent;
	}

	/**
	 * @param info
	 * @param defaultName
	 */
	private void setupDirectory(ImportDetailsElement info, String defaultName) {
		// The directory entries are read from workspace elements nested under the directory
		// element, taking their file and label attributes.
		Object[] types = AbstractXMLElement.findType(info, ELEMENT_WORKSPACE);

		this.settingsType = SETTINGS_ELEMENT_DIRECTORY;

		this.directoryDetails = new DirectoryDetails[types.length];
		for (int i = 0; i < types.length; i++) {
			ImportDetailsElement detail = (ImportDetailsElement) types[i];
			directoryDetails[i] = new DirectoryDetails();

			this.directoryDetails[i].file = detail.getProperty(ATTR_WORKSPACE_FILE);
			this.directoryDetails[i].label = detail.getProperty(ATTR_WORKSPACE_LABEL);
		}
	}

	private void setupProject(ImportDetailsElement info, String defaultName, WorkspaceDetails workspaceDetails) {
		this.settingsType = SETTINGS_ELEMENT_PROJECT;
		this.projectDetails = new ProjectDetails(info, defaultName);
	}

	/**
	 * Workspace variables start from an empty set, so they contain only the workspace's own var
	 * attributes.
	 */
	private void setupWorkspace(ImportDetailsElement info, String defaultName) {
		this.settingsType = SETTINGS_ELEMENT_WORKSPACE;
		this.workspaceDetails = new WorkspaceDetails();

		this.workspaceDetails.projects = getProjects(info);
		this.workspaceDetails.variables = buildVariables(info, new Properties());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (projectDetails != null && projectDetails.parameters != null) {
			for (Properties parameter : projectDetails.parameters) {
				sb.append("{");
				sb.append(parameter);
				sb.append("}, ");
			}
		}
		return sb.toString();
	}

	/**
	 * One entry per enabled memoryConfiguration element; missing href, delete or merge attributes
	 * are passed on as null.
	 */
	static MemoryConfigOptionValue[] buildMemoryConfigs(ImportDetailsElement info) {
		ArrayList<ImportOptionValue> list = new ArrayList<>();
		for (Object o : AbstractXMLElement.findType(info, ELEMENT_MEMORY_CONFIG)) {
			ImportDetailsElement el = (ImportDetailsElement) o;
			if (!el.isEnabled()) {// the element is disabled
				continue;
			}
			String href = el.getProperty(ATTR_MEMORY_HREF);
			String delete = el.getProperty(ATTR_MEMORY_DELETE);
			String merge = el.getProperty(ATTR_MEMORY_MERGE);

			list.add(new MemoryConfigOptionValue(href, delete, merge));
		}
		return list.toArray(new MemoryConfigOptionValue[list.size()]);
	}

}
