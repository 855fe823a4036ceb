/*
 * Imports a project described by an XML settings file into the Eclipse workspace and configures
 * it. process checks where the settings file is, reports errors and warnings, and resolves the
 * projects it depends on. It then creates or reuses the project and runs pre-import commands, file
 * import, post-import commands, path variables and linked resources, in that order. C and C++
 * projects then also get build settings, excludes, project dependencies and default commands.
 * Workspace autobuild is turned off and the vendor package is replaced while this runs; a finally
 * block restores both, updates the target config and runs any Eclipse commands the settings list.
 * Options may carry sub-settings whose values are derived from the parent's values through regex
 * or "$n" macros.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.advproject.common.MCUProjectUpdate;
import com.fenvavio.advproject.preferences.SetProjectSettings;
import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.ConfigInfo;
import com.fenvavio.config.database.ConfigMemory;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.config.preferences.SetVendorPackage;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.ProjectTypeMap;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.helpers.ImportDetailsElement;
import com.fenvavio.quickstart.views.helpers.ImportInfo;
import com.fenvavio.quickstart.views.helpers.ImportOptionValue;
import com.fenvavio.quickstart.views.helpers.MemoryConfigOptionValue;
import com.fenvavio.quickstart.views.helpers.SettingsDetail;
import com.fenvavio.quickstart.views.helpers.SettingsUtils;
import com.fenvavio.quickstart.views.wizards.cproject.QSCPPProjectWizard;
import com.fenvavio.quickstart.views.wizards.cproject.QSCProjectWizard;
import com.fenvavio.quickstart.views.wizards.files.QSFileSystemImportWizard;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.RegexUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.general.WSBuildState;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Inherited members supply the title, the silent flag, the shell, the workbench, runWizard and
 * findProject used throughout.
 */
public class ImportXMLProject extends AbstractImportXML {

	// Various settings fields
	private static final String ENVIRONMENT_VAR = "environment.var"; // environment variable fields
	/**
	 * Option id whose first value sets the linker script flag in createProject; processSubSettings
	 * never applies a sub-setting with this id.
	 */
	private static final String LINKER_MANAGE_OPTION = "linker.manage";
	/**
	 * Macro processing splits a value into entries at ';', and each entry into fields at ','.
	 */
	private static final String SPLIT_FIELDS = ",";
	/**
	 * For example, "a,b;c" is two entries, "a,b" and "c".
	 */
	private static final String SPLIT_ENTRIES = ";";
	/**
	 * The whole sub-value must be '$' plus one digit; "$2" selects field 2, counted from zero, of
	 * each entry.
	 */
	private static final String SIMPLE_MACRO = "\\$[0-9]";
	/**
	 * Separates a command parameter's name from its value in the exec commands run at the end of
	 * process.
	 */
	private static final String EQUALS = "=";
	/**
	 * Run elements whose option equals this, ignoring case, run before files are imported.
	 */
	public static final String RUN_PRE_IMPORT = "preImport";
	/**
	 * Run elements with this option run after files are imported and before path variables and
	 * links are added.
	 */
	public static final String RUN_POST_IMPORT = "postImport";
	/**
	 * A null option matches only run elements that have no option of their own; they run last, and
	 * only for C and C++ projects.
	 */
	public static final String RUN_DEFAULT = null;

	private final boolean DEBUG_TRACE = false;

	/**
	 * Set through setBoardId before process; process puts it under the "boardId" key of the target
	 * config map, even when it is null.
	 */
	private String boardId;

	/**
	 * Increment for progress monitor
	 */
	private static final int WORK_INCREMENT = 100;

	/**
	 * Number of tasks the progress monitor will use
	 */
	private static final int TASKS_TOTAL = 8;

	/**
	 * isCDTProject checks for either of these natures to decide whether build settings are
	 * applied.
	 */
	private static final String CNATURE = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$
	private static final String CPPNATURE = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$

	/**
	 * Create from an external wizard
	 * 
	 * @param title
	 * @param workbench
	 * @param silent
	 */
	public ImportXMLProject (String title, IWorkbench workbench, boolean silent) {
		// The silent flag decides whether file import skips the file system wizard, and it is
		// passed to both project wizards.
		super(title, workbench, silent);
	}

	/**
	 * Apply macros to an array of values
	 * 
	 * @param values
	 * @param macros
	 * @return
	 */
	private static String[] applyMacros (String[] values, Properties macros) {
		// With null macros the same array comes back, not a copy; otherwise each value is expanded
		// by Utils.replaceVariables into a new array of the same length.
		if (macros == null) {
			return values;
		}
		String[] newValues = new String[values.length];
		for (int i = 0; i < newValues.length; i++) {
			newValues[i] = Utils.replaceVariables(values[i], macros, false);
		}
		return newValues;
	}

	/**
	 * Configure an existing project based on the settings
	 * 
	 * @param mbsUtils
	 * @param project
	 * @param settings
	 * @param macros
	 * @param monitor
	 */
	private static void configureProjectSettings (MBSSettingsUtils mbsUtils, IProject project, ImportDetails settings,
			Properties macros, IProgressMonitor monitor) {
		// Applies one ImportDetails to an existing project: vendor package, builder, artifact,
		// build steps, new build configurations, then each setting in iteration order with its
		// sub-settings. The caller owns mbsUtils and must save it.
		monitor.subTask(Messages.getString("ImportXMLProject.0")); //$NON-NLS-1$

		// Special debug mode adds log lines before and after each option write.
		boolean isDebug = Utils.isSpecialDebugMode();

		String projectName = project.getName();

		// Creates the target config if it is missing; the vendor package is set only when the part
		// support database finds the pair.
		configureVendorPackage(projectName, settings.getVendor(), settings.getPackage());
		if (isDebug) {
			Activator.getDefault().log(String.format("***projectName:%s, vendor=%s chip=%s", projectName,
					settings.getVendor(), settings.getPackage()), null);
		}

		// Setup in order of XML file

		SettingsUtils psu = new SettingsUtils(settings);

		// The iterator is taken here but walked only after the build configurations below exist.
		Iterator<SettingsDetail> iterate = psu.getDetailsIterator();
		mbsUtils.setBuilder(settings.getBuilder(), settings.getBuilderArgs(), null);
		mbsUtils.setArtifact(settings.getArtifact(), null);
		mbsUtils.setPostBuildStep(settings.getPostBuildStep(), null);
		mbsUtils.setPreBuildStep(settings.getPreBuildStep(), null);
		
		// If one build configuration fails, the exception ends the loop, so later configurations
		// are not created; the option loop still runs.
		try {
			Properties[] configOptions = settings.getBuildConfigs();
			for (Properties configOption : configOptions) {
				// Each entry names the new configuration, gives its description, and under "src"
				// names the configuration to copy from.
				String newName = configOption.getProperty("name");
				String newDescription = configOption.getProperty("description");
				String copyFromName = configOption.getProperty("src");

				mbsUtils.createBuildConfiguration(newName, newDescription, copyFromName);
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		while (iterate.hasNext()) {
			SettingsDetail detail = iterate.next();
			String id = detail.getOptionId();
			String[] values = ImportOptionValue.getValues(detail.getValues());
			String path = detail.getPath();
			String buildType = detail.getBuildType();
			int settingsMode = detail.getSettingsMode();
			try {
				String[] applied = applyMacros(values, macros);
				// The id "environment.var", in any case, sets environment variables for the
				// detail's build type instead of writing a tool option.
				if (id.equalsIgnoreCase(ENVIRONMENT_VAR)) {
					mbsUtils.setEnviromentVars(applied, buildType);
				} else {
					if (isDebug) {
						Activator.getDefault().log(
								String.format("***setOptionValue: %s=%s", id, Arrays.toString(applied)), null);
					}
					// The detail's path, build type and settings mode are passed through
					// unchanged.
					mbsUtils.setOptionValue(id, applied, path, buildType, settingsMode);
					if (isDebug) {
						Activator.getDefault().log(String.format("setOptionValue: %s done", id), null);
					}
				}
			} catch (BuildException e) {
				// A failed write is reported and the loop goes on; sub-settings for this detail
				// are still processed.
				Activator.getDefault().reportException(e);
			}
			// The raw values are passed, not the macro-applied ones; processSubSettings expands
			// the value macros first and applies the macros afterwards.
			processSubSettings(mbsUtils, settings, macros, values, path, buildType, detail);

		}
		// One WORK_INCREMENT per settings object, so a new CDT import that finds an update file
		// uses two.
		monitor.worked(WORK_INCREMENT);
	}

	/**
	 * @param projectName
	 * @param settings
	 * @param macros
	 * @param monitor
	 */
	public void configureProjectSettings (String projectName, ImportDetails settings, Properties macros,
			IProgressMonitor monitor) {
		// mbsUtils is saved in finally, so any changes made before an exception are still written.
		MBSSettingsUtils mbsUtils = new MBSSettingsUtils(projectName);
		try {
			configureProjectSettings(mbsUtils, findProject(projectName), settings, macros, monitor);
		} finally {
			mbsUtils.save();
		}
	}

	/**
	 * @param projectName
	 * @param vendor
	 * @param pkg
	 */
	private static void configureVendorPackage (String projectName, String vendor, String pkg) {
		// Update target config
		TargetConfig tc = TargetConfig.findTargetConfig(projectName);
		// A new TargetConfig is made only when none is found for the project name.
		if (tc == null) {
			// create it (if no directory exists)
			// the vendor and chip are added later
			tc = new TargetConfig(projectName);
		}

		// Both the vendor and the package are matched in the ChipVendorDatabase part support data;
		// if none is found the config keeps its vendor package.
		ChipVendor vendorPackage = PartSupportConfiguration.getInstance().findChipVendor(vendor, pkg,
				ChipVendorDatabase.class);
		if (vendorPackage != null) {
			tc.setVendorPackage(vendorPackage);
		}
	}

	/**
	 * @param projectName
	 * @param location
	 * @param monitor
	 * @return
	 */
	private static IProject createBasicProject (String projectName, URI location, IProgressMonitor monitor) {
		// Used when the project type has no mapping; it creates a project without C or C++ natures
		// and opens it.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = null;
		try {
			project = root.getProject(projectName);
			IProjectDescription description = null;
			// A null description makes create use the default workspace location; a location sets
			// a custom URI.
			if (location != null) {
				description = workspace.newProjectDescription(project.getName());
				description.setLocationURI(location);
			}

			project.create(description, monitor);
			project.open(monitor);
		} catch (CoreException e) {
			// A failed create or open is reported and gives null, which process reports as "Unable
			// to create project".
			Activator.getDefault().reportException(e);
			project = null;
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException is only logged, and the current handle is returned: null
			// if getProject threw, otherwise possibly not created or not opened.
			Activator.getDefault().log(e);
		}
		return project;
	}

	/**
	 * @param settings
	 * @param location
	 * @param monitor
	 * @return
	 */
	private IProject createProject (ImportDetails settings, URI location, IProgressMonitor monitor) {
		// A null type means ProjectTypeMap has no such type name, which selects a plain project.
		String type = mapName(settings.getType());
		String projectName = settings.getProjectName();
		nextTask(monitor, String.format(Messages.getString("ImportXMLProject.1"), projectName)); //$NON-NLS-1$
		IProject newProj = null;
		if (type == null) {
			newProj = createBasicProject(projectName, location, monitor);
		} else {
			SetProjectSettings ps = new SetProjectSettings();
			try {
				CDTCommonProjectWizard wizard;
				// The script flag defaults to true; each linker.manage detail that has values
				// overwrites it, so the last one decides.
				boolean flag = true;

				// MCUXpresso project-specific settings
				SettingsDetail[] flags = SettingsDetail.findSettingsDetail(settings, LINKER_MANAGE_OPTION);
				for (SettingsDetail flagDetail : flags) {
					String[] values = ImportOptionValue.getValues(flagDetail.getValues());
					if (values.length > 0) {
						flag = Boolean.parseBoolean(values[0]);
					}
				}
				// ps.restore runs in the finally block, even when the wizard throws.
				ps.setScriptFlag(flag);

				// The C++ wizard is chosen when the settings ask for the C++ nature; both wizards
				// get the same title, type, name, location and silent flag.
				if (settings.isCplusplusNature()) {
					wizard = new QSCPPProjectWizard(this.title, type, projectName, null, location, this.silent);
				} else {
					wizard = new QSCProjectWizard(this.title, type, projectName, null, location, this.silent);
				}
				wizard.init(getWorkbench(), StructuredSelection.EMPTY); // init basic project
				// Only Window.OK yields the wizard's last project; any other result leaves null.
				int result = runWizard(wizard);
				// This work is counted whatever the wizard returned.
				monitor.worked(WORK_INCREMENT);
				if (result == Window.OK) {
					newProj = wizard.getLastProject();
				}
			} finally {
				ps.restore();
			}
		}
		return newProj;
	}

	/**
	 * Get all referenced projects
	 * 
	 * @param settings
	 * @param status
	 * @param monitor
	 * @return
	 */
	private IProject[] getDependsOnProjects (ImportDetails settings, ImportStatus status, IProgressMonitor monitor) {
		nextTask(monitor, Messages.getString("ImportXMLProject.2")); //$NON-NLS-1$

		ArrayList<IProject> referencedList = new ArrayList<IProject>();
		// A null dependency list gives an empty array, which lets the import go on.
		String dependsOn[] = ImportOptionValue.getValues(settings.getDependencies());
		if (dependsOn != null) {
			for (String element : dependsOn) {
				IProject depProj = findProject(element);
				// For a missing dependency, an error message keeps type 2 and stops; otherwise a
				// warning message switches to type 4 and the loop continues. With neither, the
				// message is empty and type 2 still stops the import.
				if (depProj == null) {
					String msg;
					// Check for error (types)
					int type = 2; // assume error
					msg = settings.getDependenciesMsg(element, false); // errors
					if (msg == null) {
						msg = settings.getDependenciesMsg(element, true); // warnings
						if (msg == null) {
							msg = ""; //$NON-NLS-1$
						} else {
							type = 4;
						}
					}
					status.setMsg(String.format(Messages.getString("ImportXMLProject.3"), element, msg)); //$NON-NLS-1$
					Reporter.showMessageBox(settings.getProjectName(), status.getMsg(), type);
					if (type == 2) {
						// A null return makes process skip creation and configuration, though its
						// finally block still runs.
						return null; // force stop
					}
				} else {
					// Found projects keep the order of the dependency list and are later passed to
					// setDependencies.
					referencedList.add(depProj);
				}
			}
		}

		IProject[] projects = new IProject[referencedList.size()];

		referencedList.toArray(projects);
		return projects;
	}

	/**
	 * @param warnings
	 * @param settings
	 * @param monitor
	 * @return
	 */
	private static String[] getErrorMessages (boolean warnings, ImportDetails settings, IProgressMonitor monitor) {
		// The same settings call gives errors when warnings is false and warnings when it is true.
		nextTask(monitor, "Handling errors"); //$NON-NLS-1$
		return settings.getErrorElementsMsg(warnings);
	}

	/**
	 * Handle processing for the memory configuration (if any)
	 * 
	 * @param settings
	 * @param targetConfig
	 * @param monitor
	 */
	private static void handleMemoryConfig (ImportDetails settings, TargetConfig targetConfig,
			IProgressMonitor monitor) {
		// Memory configuration import logic
		MemoryConfigOptionValue[] memoryConfigs = settings.getMemoryConfig();
		// A null list means no memory configuration to import.
		if (memoryConfigs != null) {
			File cfgFile;
			// The settings file's directory is the second place searched for relative hrefs.
			File root = settings.getSettingsFile();
			if (root.isFile()) {
				root = root.getParentFile();
			}
			try {
				for (MemoryConfigOptionValue memoryConfig : memoryConfigs) {
					String href = memoryConfig.getValue();
					if (href != null && !href.isEmpty()) {
						IPath ip = new Path(href);
						// An absolute href is used as given. A relative one is tried against the
						// wizard home, then the settings directory, then the working directory;
						// the first that exists wins.
						if (ip.isAbsolute()) {
							cfgFile = ip.toFile();
						} else {
							// check the wizard home, then the settings directory, then the path as given
							cfgFile = new File(Utils.getWizardHome().toFile(), href);
							if (!cfgFile.exists()) {
								cfgFile = new File(root, href);
							}
							if (!cfgFile.exists()) {
								cfgFile = new File(href);
							}
						}

						// A missing file throws to the outer catch, which reports it and skips
						// every remaining entry.
						if (!cfgFile.exists()) {
							throw new Exception(String.format("Unable to find memory configuration file %s", href)); //$NON-NLS-1$
						}
						ConfigInfo ci = targetConfig.getInfolistDB().getConfigInfo();
						// The entry's merge flag is passed to importMemory, and the resulting
						// memory is written back to the target config as XML.
						ci.importMemory(cfgFile, memoryConfig.isMerge());
						String mem = ConfigMemory.toXML(ci.getConfigMemory());
						// An empty or null XML result leaves the stored memory config unchanged;
						// the flash driver is treated the same way.
						if (mem != null && !mem.isEmpty()) {
							targetConfig.setMemoryConfig(mem);
						}
						String flashDriver = ci.getFlashDriver();
						if (flashDriver != null && !flashDriver.isEmpty()) {
							targetConfig.setFlashDriver(flashDriver);
						}
					}

					// The delete step runs even when the entry has no href, so an entry can only
					// remove memory.
					String delete = memoryConfig.getDelete();
					if (delete != null && !delete.isEmpty()) {
						targetConfig.getInfolistDB().getConfigInfo().deleteMemory(delete);
					}

				}
			} catch (Exception e) {
				Activator.getDefault().reportException(e);
			}
		}
	}

	/**
	 * @param settings
	 * @param project
	 * @param sourceFolders List of source folders will get added to this list
	 * @param monitor
	 * @return
	 */
	private boolean importFiles (ImportDetails settings, IProject project, ArrayList<String> sourceFolders,
			IProgressMonitor monitor) {
		// Each ImportInfo copies its files and appends to the shared sourceFolders list, which
		// process later turns into build source folders.
		ImportInfo[] importInfo = settings.getImportInfo();
		for (ImportInfo element : importInfo) {
			element.importFiles(getShell(), settings, project, sourceFolders, monitor);
		}

		try {
			// A full refresh lets the workspace see files written to disk; a failed refresh is
			// only logged.
			project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		} 

		return true;
	}

	/**
	 * Import (copy) files into a project (using the import wizard)
	 * 
	 * @param settings
	 * @param project
	 * @param root
	 * @param sourceFolders
	 * @param monitor
	 */
	private void importFiles (ImportDetails settings, IProject project, File root, ArrayList<String> sourceFolders,
			IProgressMonitor monitor) {
		nextTask(monitor, Messages.getString("ImportXMLProject.4")); //$NON-NLS-1$
		IStructuredSelection selectionToPass = new StructuredSelection(project);

		// Silent mode runs only the ImportInfo imports. Otherwise the file system wizard runs
		// first, rooted at the settings directory and filtered by the file types, and its result
		// is ignored.
		if (this.silent) {
			importFiles(settings, project, sourceFolders, monitor);
		} else {
			String[] importTypes = ImportOptionValue.getValues(settings.getFileTypes());
			// Import from a file system is standard
			QSFileSystemImportWizard wizard = new QSFileSystemImportWizard(project, root, importTypes, false);
			wizard.init(getWorkbench(), selectionToPass);
			runWizard(wizard);
			importFiles(settings, project, sourceFolders, monitor);
		}
		monitor.worked(WORK_INCREMENT);
	}

	/**
	 * Verify project is a CDT project.
	 * 
	 * @param project
	 * @return
	 */
	private static boolean isCDTProject (IProject project) {
		boolean isCDTProject = false;
		try {
			// hasNature throws CoreException for a missing or closed project; that is logged and
			// the answer is false.
			isCDTProject = (project.hasNature(CNATURE) || project.hasNature(CPPNATURE));
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
		return isCDTProject;
	}

	/**
	 * @param settings
	 * @param project  Project identified
	 * @param root
	 * @param monitor
	 */
	private void linkedResources (ImportDetails settings, IProject project, File root, IProgressMonitor monitor) {
		nextTask(monitor, Messages.getString("ImportXMLProject.11")); //$NON-NLS-1$

		Properties[] linkedResources = settings.getLinkedResources();
		if (linkedResources != null) {
			for (Properties linkResource : linkedResources) {
				// Each entry gives "src" as a file system location and "dest" as a path inside the
				// project.
				String src = linkResource.getProperty("src"); //$NON-NLS-1$
				String dest = linkResource.getProperty("dest"); //$NON-NLS-1$

				try {

					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					IStatus status;
					IPath location = new Path(src);
					// Whether src is an existing directory decides between a folder link and a
					// file link, so a missing src gets a file link.
					boolean isFolder = location.toFile().isDirectory();
					if (isFolder) {
						IFolder link = project.getFolder(dest);
						status = workspace.validateLinkLocation(link, location);
						if (status.isOK()) {
							// REPLACE lets the link overwrite a resource already at dest.
							link.createLink(location, IResource.REPLACE, null);
						}
					} else {
						IFile link = project.getFile(dest);
						status = workspace.validateLinkLocation(link, location);
						if (status.isOK()) {
							link.createLink(location, IResource.REPLACE, null);
						}
					}
					// An invalid link location is reported, and no link is made for that entry.
					if (!status.isOK()) {
						Reporter.reportError(this.getClass().getSimpleName(), status.getMessage());
					}

				} catch (Exception e) {
					// Any exception is reported for this entry alone; the remaining entries are
					// still linked.
					Reporter.reportException(this.getClass().getSimpleName(), e);
				}
			}
		}
		monitor.worked(WORK_INCREMENT);
	}

	/**
	 * Map type requests to valid types otherwise null is returned.
	 * 
	 * @param name
	 * @return
	 */
	private static String mapName (String name) {
		// Returns null for names the map does not know, which createProject takes as a plain
		// project.
		return ProjectTypeMap.getDefault().getType(name);
	}

	/**
	 * Set progress monitor task
	 * 
	 * @param pm
	 * @param taskName
	 */
	private static void nextTask (IProgressMonitor pm, String taskName) {
		// Only changes the subtask label; work is counted separately through monitor.worked.
		pm.subTask(taskName);
	}

	/**
	 * @param settings
	 * @param project  Project identified
	 * @param root
	 * @param monitor
	 */
	private void pathVariable (ImportDetails settings, IProject project, File root, IProgressMonitor monitor) {
		nextTask(monitor, Messages.getString("ImportXMLProject.12")); //$NON-NLS-1$

		Properties[] pathVariables = settings.getPathVariables();
		if (pathVariables != null) {
			for (Properties pathVariable : pathVariables) {
				String var = pathVariable.getProperty("name"); //$NON-NLS-1$
				String value = pathVariable.getProperty("value"); //$NON-NLS-1$
				try {

					// Entries without a name are skipped without a message.
					if (var != null) {
						IPathVariableManager pathMan = project.getPathVariableManager();
						// The manager validates the name; an invalid one is reported and nothing
						// is set.
						IStatus status = pathMan.validateName(var);
						if (status.isOK()) {
							// The value is turned into a path and then into a URI for the manager;
							// any failure goes to the catch below.
							IPath path = new Path(value);
							pathMan.setURIValue(var, URIUtil.toURI(path));
						} else {
							Reporter.reportError(this.getClass().getSimpleName(), status.getMessage());
						}
					}
				} catch (Exception e) {
					Reporter.reportException(this.getClass().getSimpleName(), e);
				}
			}
		}
	}

	/**
	 * Process the Xml Import (per settings) returning the import status.
	 * 
	 * @param selectedProject
	 * @param settings
	 * @param progressMonitor
	 * @return status object - null if the found project is closed.
	 */
	public ImportStatus process (IProject selectedProject, ImportDetails settings, IProgressMonitor progressMonitor) {
		// Uses the default project location.
		return process(selectedProject, null, settings, progressMonitor);
	}

	public ImportStatus process (IProject selectedProject, URI location, ImportDetails settings, IProgressMonitor progressMonitor) {
		File settingsFile = settings.getSettingsFile();
		ImportStatus importStatus = new ImportStatus(settingsFile.getAbsolutePath());
		// A settings file located directly in the workspace root folder is rejected before
		// autobuild or vendor state is touched.
		String settingsFileDir = settingsFile.getParentFile().getAbsolutePath();
		String ws = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		if (settingsFileDir.equals(ws)) {
			importStatus.setMsg(
					String.format("Error: xml file %s must be outside of the workspace %s", settingsFile.getAbsolutePath(), ws)); //$NON-NLS-1$
			Activator.getDefault().reportError(importStatus.getMsg());
			return importStatus;
		}
		
		// The monitor gets TASKS_TOTAL * WORK_INCREMENT = 8 * 100 = 800 units.
		SubMonitor monitor = SubMonitor.convert(progressMonitor, TASKS_TOTAL * WORK_INCREMENT);
		String projectName = settings.getProjectName();
		String[] errors;
		String[] warnings;
		// A project found from the selection or the settings name replaces the settings name, so
		// later lookups use the real project name.
		importStatus.setProject(findProject(selectedProject, projectName));

		// Project found and closed
		if (importStatus.getProject() != null) {
			// A closed project returns null rather than a status, before anything is changed.
			if (!importStatus.getProject().isOpen())
				return null;
			projectName = importStatus.getProject().getName();
		}

		// Confirm project name
		if (importStatus.getProject() == null && (projectName == null || projectName.isEmpty())) {
			// With no project and no name there is nothing to create, so the import is cancelled.
			importStatus.setMsg("No project selected\n"); //$NON-NLS-1$
			Activator.getDefault().reportError(String.format(importStatus.getMsg()));
			monitor.setCanceled(true);
			return importStatus;
		}

		monitor.setTaskName(String.format(Messages.getString("ImportXMLProject.5"), projectName)); //$NON-NLS-1$

		if (monitor.isCanceled())
			return importStatus;

		WSBuildState wsBuildState = new WSBuildState();
		// Autobuild stays off during the import; the previous state returned here is restored in
		// finally.
		boolean currentBuild = wsBuildState.setAutoBuild(false);

		SetVendorPackage svp = SetVendorPackage.getDefault();
		// Every return below still runs the finally block, which restores state, updates the
		// target config and runs the exec commands.
		try {
			// Set the vendor package for this import; restored afterwards
			svp.newVendorPackage(settings.getVendor(), settings.getPackage());
			// Check for errors
			errors = getErrorMessages(false, settings, monitor); // get errors
			// Any error stops the import; the joined messages, one per line, become the status
			// message.
			if (errors != null && errors.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (String message : errors) {
					sb.append(message);
					sb.append('\n');
				}
				importStatus.setMsg(sb.toString());
				Activator.getDefault().reportError(importStatus.getMsg());
				return importStatus;
			}

			// Check for warnings
			warnings = getErrorMessages(true, settings, monitor); // get warnings
			// Warnings are shown and kept as the status message, but the import continues.
			if (warnings != null && warnings.length > 0) { // any warnings
				StringBuilder sb = new StringBuilder();
				for (String message : warnings) {
					sb.append(message);
					sb.append('\n');
				}
				importStatus.setMsg(sb.toString());
				Reporter.showMessageBox(settings.getProjectName(), importStatus.getMsg(), MessageDialog.WARNING); // continue
			}

			// Null means a blocking dependency was reported, which skips the rest of the try
			// block.
			IProject[] dependsOn = getDependsOnProjects(settings, importStatus, monitor);

			if (dependsOn != null) {

				// Only a project that was not found is created; a found project is updated in
				// place.
				if (importStatus.getProject() == null) {
					importStatus.setProject(createProject(settings, location, monitor));
					if (importStatus.getProject() == null) {
						// No return here: the null check further down skips the configuration
						// steps.
						importStatus.setMsg(String.format("Unable to create project '%s'", projectName)); //$NON-NLS-1$
						Activator.getDefault().reportError(importStatus.getMsg());
					}
				} else {
					// Project found starting from it.
					nextTask(monitor, String.format(Messages.getString("ImportXMLProject.9"), projectName)); //$NON-NLS-1$
				}

				// Stop if cancelled
				if (monitor.isCanceled())
					return importStatus;

				if (importStatus.getProject() != null) {
					nextTask(monitor, Messages.getString("ImportXMLProject.10")); //$NON-NLS-1$

					// Commands, file imports and links resolve against the settings file's
					// directory.
					File root = settings.getSettingsFile();
					if (root.isFile()) {
						root = root.getParentFile();
					}

					// Run "preImport" commands here.
					runElements(settings, importStatus.getProject(), root, monitor, RUN_PRE_IMPORT);

					// Copy files & include directories processing
					ArrayList<String> sourceFolders = new ArrayList<String>();
					// Collects source folders from the file import for the CDT step below.
					importFiles(settings, importStatus.getProject(), root, sourceFolders, monitor);

					// Run "postImport" commands after files have been imported
					runElements(settings, importStatus.getProject(), root, monitor, RUN_POST_IMPORT);

					// Add path variables
					pathVariable(settings, importStatus.getProject(), root, monitor);

					// Add linked resources: add link through workspace
					linkedResources(settings, importStatus.getProject(), root, monitor);

					// Projects without the C or C++ nature stop after links; they get no build
					// settings, excludes, dependencies or default commands.
					if (isCDTProject(importStatus.getProject())) {
						MBSSettingsUtils mbsUtils = new MBSSettingsUtils(projectName);
						try {
							for (String folder : sourceFolders) {
								try {
									// A failing source folder is logged and the others are still
									// added.
									mbsUtils.createSourceFolder(folder, monitor); // Add each source folder
								} catch (BuildException e) {
									Activator.getDefault().log(this.getClass().getSimpleName(), e);
								}
							}

							// If this isn't an update, apply the general project update settings first
							if (!settings.isUpdate()) {
								// A new import, not an update, may get an update settings file for
								// the project.
								MCUProjectUpdate update = new MCUProjectUpdate();
								File updateSettingsFile = update.getUpdate4ImportSettings(importStatus.getProject(), monitor);
								// A null file means no general update settings apply.
								if(updateSettingsFile != null ) {
									try(FileInputStream inpStrm = new FileInputStream(updateSettingsFile)){
										ImportDetails updateSettings = new ImportDetails(inpStrm, updateSettingsFile.getName());
										// These settings are written before the import's own
										// settings, which come next.
										configureProjectSettings(mbsUtils, importStatus.getProject(), updateSettings, null, monitor);
									} catch (Exception e){
										Activator.getDefault().log(this.getClass().getSimpleName(), e);
									}
								}
							}

							// Configure project settings here
							configureProjectSettings(mbsUtils, importStatus.getProject(), settings, null, monitor);

							// Set excludes from import settings file
							ImportOptionValue[] excludeOptions = settings.getExcludeFiles();
							// Exclude entries are turned into plain path strings in the same
							// order.
							if (excludeOptions != null && excludeOptions.length > 0) {
								String[] excludeFiles = new String[excludeOptions.length];
								for (int x = 0; x < excludeFiles.length; x++) {
									excludeFiles[x] = excludeOptions[x].getValue();
								}
								mbsUtils.setExcludes(excludeFiles);
							}

							// Set project dependencies
							mbsUtils.setDependencies(dependsOn, monitor);

							// Add default commands here.
							runElements(settings, importStatus.getProject(), root, monitor, RUN_DEFAULT);
						} finally {
							// All source folder, settings, exclude and dependency changes are
							// saved once here, even on exceptions.
							mbsUtils.save();
						}
					}
				}
			}

		} finally {
			// Re-set autobuild that was set to false
			wsBuildState.setAutoBuild(currentBuild);
			// The vendor package set at the start is restored before the target config is updated.
			svp.restore();

			Map<String, String> map = new HashMap<String, String>();

			// Update target config - Do this last.
			TargetConfig config = TargetConfig.findTargetConfig(projectName);
			// The target config is looked up by the resolved project name; none found skips the
			// chip, memory and board steps.
			if (config != null) {
				String chipDescriptionFile = settings.getChipDescriptionFile();
				try {
					// The target cache is refreshed only when addChipEntry returns non-null.
					if (config.addChipEntry(chipDescriptionFile) != null) {
						config.refreshTargetCache();
					}
				} catch (Exception e) {
					Activator.getDefault().reportException(e);
				}

				// Runs after the chip entry is added, so the memory import uses the updated config
				// info.
				handleMemoryConfig(settings, config, progressMonitor);

				map.put("boardId", boardId);
				config.getMap().putAll(map);

				// The board id, the memory changes and the chip entry are saved together.
				config.save(null, null);
			}
			// Exec commands run even after an earlier error or an early return, because this is
			// the finally block.
			ImportDetailsElement[] commands = settings.getExecCommands();
			if (commands != null) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				ICommandService commandService = workbench.getService(ICommandService.class);
				IEvaluationService evaluationService = workbench.getService(IEvaluationService.class);
				for (ImportDetailsElement command : commands) {
					String commandId = command.getProperty("id");
					try {
						Command theCommand = commandService.getCommand(commandId);

						if (theCommand != null) {
							HashMap<String, String> parameters = new HashMap<>();
							for (ImportOptionValue paramValue : command.getValues()) {
								// A parameter is "name=value"; "mode=fast" gives mode to fast,
								// while values with no '=' or with more than one are skipped
								// without a message.
								String value = paramValue.getValue().trim();
								String[] parmVal = value.split(EQUALS);
								if (parmVal.length == 2) {
									// Names that the command does not define are reported and left
									// out of the parameters.
									if (theCommand.getParameter(parmVal[0]) != null) {
										parameters.put(parmVal[0], parmVal[1]);
									} else {
										Activator.getDefault().reportError(String.format("Unknown parameter %3$s for command %1$s (%2$s)", theCommand.getName(), theCommand.getId(), parmVal[0]));
									}
								}
							}

							// executeWithChecks throws if the command cannot run; the catch
							// reports this and goes on to the next command.
							theCommand.executeWithChecks(
									new ExecutionEvent(theCommand, parameters, null, evaluationService.getCurrentState()));
						} else {
							Activator.getDefault().reportError(String.format("Unknown command %1$s", commandId));
						}
					} catch (Exception e) {
						Activator.getDefault().reportException(e);
					}
				}
			}

			// Passes a cancel from the sub-monitor back to the caller's monitor.
			progressMonitor.setCanceled(monitor.isCanceled());
			monitor.done();
		}
		return importStatus;
	}

	/**
	 * Process a macro for sub settings
	 * 
	 * @param subValue
	 * @param values
	 * @param macroval
	 */
	private static void processRegex (String subValue, String[] values, ArrayList<String> macroval) {
		// Empty values add nothing.
		if (values.length > 0) {
			// RegexUtils turns the sub-value into a pattern.
			String regex = RegexUtils.getRegexString(subValue);
			Pattern p;
			try {
				p = Pattern.compile(regex);
				for (String value : values) {
					// Each entry must match the whole pattern, and each of its capture groups is
					// added in order. For example, "(\w+)=(\d+)" on "a=1;b=2" adds a, 1, b and 2.
					String entry[] = value.split(SPLIT_ENTRIES);
					for (String element : entry) {
						Matcher m = p.matcher(element);
						if (m.matches()) {
							for (int groupIterator = 0; groupIterator < m.groupCount(); groupIterator++) {
								macroval.add(m.group(groupIterator + 1));
							}
						}
					}
				}
			} catch (PatternSyntaxException e) {
				// An invalid pattern is reported and adds nothing for this sub-value.
				Activator.getDefault().reportException(e);
			}
		}
	}

	/**
	 * Process a simple macro for sub settings
	 * 
	 * @param subValue
	 * @param values
	 * @param macroval
	 */
	private static void processSimpleMacro (String subValue, String[] values, ArrayList<String> macroval) {
		// For example, "$1" with the value "x,y;z" adds "y" from entry "x,y"; entry "z" has one
		// field and is skipped.
		int macroIndex = subValue.charAt(1) - '0';
		for (String value : values) {
			String entry[] = value.split(SPLIT_ENTRIES);
			for (String element : entry) {
				String field[] = element.split(SPLIT_FIELDS);
				if (macroIndex < field.length) {
					macroval.add(field[macroIndex]);
				}
			}
		}
	}

	/**
	 * Process the settings sub-elements (linker settings)
	 * 
	 * @param mbsUtils
	 * @param importDetails
	 * @param macros
	 * @param values
	 * @param path
	 * @param buildType
	 * @param detail
	 */
	private static void processSubSettings (MBSSettingsUtils mbsUtils, ImportDetails importDetails, Properties macros, String[] values,
			String path, String buildType, SettingsDetail detail) {
		// Sub-settings apply only when the parent option has values.
		if (values.length > 0) {
			SettingsDetail.SubSettings[] subSettings = detail.getSubSettings();
			for (SettingsDetail.SubSettings subSetting : subSettings) {
				// Look for relevant sub-setting
				SettingsDetail[] subDetails = SettingsDetail.findSettingsDetail(importDetails, subSetting.getId());
				SettingsDetail subDetail = null;
				// Only the first detail found for the sub-setting id is used.
				if (subDetails.length > 0) {
					subDetail = subDetails[0];
				}
				if (subDetail != null) {
					// The linker manage option is not applied as a sub-setting
					if (!LINKER_MANAGE_OPTION.equals(subDetail.getId())) {
						// The option id is taken from the found detail, not from the sub-setting
						// entry.
						String subOptionId = subDetail.getOptionId();

						String[] subValues = subSetting.getValues();
						// With no sub values, the parent's values are used instead;
						// processValueMacro keeps them as they are unless they look like macros.
						if (subValues.length == 0) {
							subValues = values; // no sub values just copy for the settings
						}
						subValues = processValueMacro(values, subValues);

						try {
							// Macros are applied after the value macros are expanded. Path and
							// build type come from the parent, while the settings mode comes from
							// the sub-detail.
							mbsUtils.setOptionValue(subOptionId, applyMacros(subValues, macros), path, buildType,
									subDetail.getSettingsMode());
						} catch (BuildException e) {
							Activator.getDefault().reportException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Support for auto generation of settings based on macros
	 * 
	 * @param values
	 * @param subValues
	 * @return
	 */
	private static String[] processValueMacro (String[] values, String[] subValues) {
		// Each sub-value is checked as a regex first, then as "$n", and otherwise kept as it is.
		// For example, {"-L", "$0"} over "a,b;c" gives {"-L", "a", "c"}.
		ArrayList<String> macroval = new ArrayList<String>();
		for (String subValue : subValues) {
			if (RegexUtils.isRegexString(subValue)) {
				processRegex(subValue, values, macroval);
			} else if (subValue.matches(SIMPLE_MACRO)) {
				processSimpleMacro(subValue, values, macroval);
			} else { // no replacement
				macroval.add(subValue);
			}
		}

		return macroval.toArray(new String[macroval.size()]);
	}

	/**
	 * Process the Xml Import (per settings) for the named project.
	 * 
	 * @param projectName
	 * @param settings
	 * @param progressMonitor
	 * @return status object - null if the found project is closed.
	 */
	public ImportStatus processXMLImport (String projectName, ImportDetails settings, IProgressMonitor progressMonitor) {

		// Resolves the name to a project and uses the default location.
		return process(findProject(projectName), settings, progressMonitor);

	}

	/**
	 * execute commands
	 * 
	 * @param settings
	 * @param project
	 * @param root
	 * @param monitor
	 * @param option
	 */
	private void runElements (ImportDetails settings, IProject project, File root, IProgressMonitor monitor,
			String option) {
		nextTask(monitor, "Running Elements"); //$NON-NLS-1$
		// "__PROJECT_ROOT__" in each command is replaced by the project's file system location.
		KeyValuePair[] params = { new KeyValuePair("__PROJECT_ROOT__", project.getLocation().toOSString()) };
		ImportOptionValue[] runElements = settings.getRunElements();
		if (runElements != null) {
			for (ImportOptionValue runElement : runElements) {
				// Each command gets its own runner, with an environment built from the current
				// process environment.
				RunCommand cmd = new RunCommand();
				cmd.buildEnvp(System.getenv());

				String runOpt = runElement.getOption();
				boolean runIt = false;
				// Null option with null element option, or a case-insensitive match, selects the
				// element. For example, an element tagged "PREIMPORT" runs in the preImport phase.
				if (option == null && runOpt == null) {
					runIt = true;
				} else if (option != null && option.equalsIgnoreCase(runOpt)) {
					runIt = true;
				}
				if (runIt) {
					try {
						cmd.run(Utils.replaceVariables(runElement.getValue(), params, false));
					} catch (Exception e) {
						// A failing command is reported and the next element still runs.
						Reporter.reportException(this.getClass().getSimpleName(), e);
					}
				}
			}
		}
		// Work is counted per call, even when no element ran.
		monitor.worked(WORK_INCREMENT);
	}

	/**
	 * Sets the board id that process stores in the target config map.
	 */
	public void setBoardId (String boardId) {
		this.boardId = boardId;
	}

}
