/*
 * Drives command-line batch work inside the Eclipse workbench: importing projects from XML files,
 * cleaning and building configurations, refreshing, exporting to a zip, creating launch
 * configurations, writing debug-info XML, and flashing or debugging one project. Arguments come
 * from Platform.getCommandLineArgs, with @response files expanded. They are cached once in argList
 * and read through getOption, getOptionList, isOptionPresent and getBooleanOption. The public
 * executeCommands(IProgressMonitor) is the entry point. It runs the import/build pass once per
 * -count iteration, then starts a script, writes debug info and runs buildAndDebugProject,
 * gathering every result into one MultiStatus. A CANCEL "Close" status is added only when that
 * status ends as INFO and -noclose is absent; counted errors also go into the eclipse.exitcode
 * property.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.export.QSZipFileExportWizard;
import com.fenvavio.utils.automation.AutomationExitHandler;
import com.fenvavio.utils.automation.AutomationPreferences;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.general.WSBuildState;
import com.fenvavio.utils.general.WSIndexerPause;
import com.fenvavio.utils.script.ScriptRunner;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.internal.ui.buildconsole.BuildConsole;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance caches the parsed argument list and the no-close state, so every option getter on
 * one instance sees the argument set fixed by the first getArgs call.
 */
public class BatchImport {

	/**
	 * Holds four switches read once before the import loop, so every -count iteration uses the
	 * same values.
	 */
	private static class ImportFlags {
		private final boolean	isWizard;
		private final boolean	isIndexed;
		private final boolean	isRefresh;
		private final boolean	isCreateLaunch;

		/**
		 * All flags false; used by the six-argument executeCommands overload, which has no command
		 * line to consult.
		 */
		ImportFlags() {
			this.isWizard = false;
			this.isIndexed = false;
			this.isRefresh = false;
			this.isCreateLaunch = false;
		}

		/**
		 * A flag is true when its option string appears anywhere in the arguments, compared
		 * case-insensitively; no value after the flag is read.
		 */
		ImportFlags(BatchImport imp) throws IOException {
			this.isWizard = imp.getBooleanOption(WIZARD_OPTION);
			this.isIndexed = imp.getBooleanOption(INDEX_OPTION);
			this.isRefresh = imp.getBooleanOption(REFRESH_OPTION);
			this.isCreateLaunch = imp.getBooleanOption(CREATE_LAUNCH_OPTION);
		}

		public boolean isCreateLaunch() {
			return this.isCreateLaunch;
		}

		public boolean isIndexed() {
			return this.isIndexed;
		}

		public boolean isRefresh() {
			return this.isRefresh;
		}

		public boolean isWizard() {
			return this.isWizard;
		}
	}
	/**
	 * Every write overload discards its input, so anything sent to this stream is dropped.
	 */
	public static class NullOutputStream extends OutputStream {

		@Override
		public void write(byte[] b) {
		}

		@Override
		public void write(byte[] b, int off, int len) {
		}

		@Override
		public void write(int b) throws IOException {
		}
	}

	//@formatter:off
	private static final Pattern	MACRO_PATTERN			= Pattern.compile("(\\w+)=(.*)");
	/**
	 * Returned by getProbeSerial when -probeSerial is not given; that value is then stored into
	 * the launch configuration like any explicit serial.
	 */
	private static final String		MATCH_ANY_SERIAL		= "00000000";
	/**
	 * Written after every line by dumpConsole, so dumped files use the platform line ending
	 * whatever the console text held.
	 */
	public static final String		LINE_SEPERATOR			= System.getProperty("line.separator");		//$NON-NLS-1$
	private static final String		DUMP_CONSOLE_OPTION 	= "-dumpConsole";
	private static final String		USEJTAG_OPTION			= "-usejtag";
	/**
	 * File name used in the workspace root when -logFile is not given.
	 */
	private static final String		IMPORT_LOG				= "import.log";								//$NON-NLS-1$
	/**
	 * An argument starting with this character names a response file; each non-blank line of that
	 * file becomes one argument in its place.
	 */
	private static final char		RESPONSE_FILE_CHARACTER	= '@';
	private static final String		IMPORT_XML_OPTION		= "-XMLimport";
	private static final String		BUILD_XML_OPTION		= "-build";
	private static final String		CLEAN_XML_OPTION		= "-cleanConfig";
	private static final String		EXPORT_OPTION			= "-export";
	private static final String		NOCLOSE_OPTION			= "-noclose";
	private static final String		UPDATE_OPTION			= "-update";
	private static final String		WIZARD_OPTION			= "-wizard";
	private static final String		CREATE_LAUNCH_OPTION	= "-createLaunch";
	/**
	 * Number of times the import/build pass repeats; each pass gets its index as the OPT_COUNT
	 * macro.
	 */
	private static final String		COUNT_OPTION			= "-count";
	private static final String		INDEX_OPTION			= "-index";
	private static final String		REFRESH_OPTION			= "-refresh";
	private static final String		LOGFILE_OPTION			= "-logFile";
	private static final String		APPEND_LOGFILE_OPTION	= "-appendToLog";
	private static final String		SCRIPT_OPTION			= "-script";
	private static final String		SCRIPT_DELAY_OPTION		= "-scriptDelay";
	private static final String		DEBUG_INFO_OPTION		= "-debugInfo";
	private static final String		FLASH_MASS_ERASE_OPTION	= "-flashMassErase";
	private static final String		FLASH_PROGRAM_OPTION	= "-flashProgram";
	private static final String		DEBUG_PROJECT_OPTION	= "-debugProject";
	private static final String		DEBUG_TIMEOUT_OPTION	= "-debugTimeout";
	private static final String		AUTOEXEC_OPTION			= "-autoExit";
	private static final String		PROBE_OPTION			= "-probe";
	private static final String		PROBE_SERIAL_OPTION		= "-probeSerial";
	private static final String		VENDOR_OPTION			= "-vendor";
	private static final String		PART_OPTION				= "-part";
	private static final String		WIRE_OPTION				= "-wire";
	private static final String		PROJECT_OPTION			= "-project";
	/**
	 * Minimum dialog size applied by runWizard; a larger default size from the wizard is kept.
	 */
	private static final int		SIZING_WIZARD_WIDTH		= 470;
	private static final int		SIZING_WIZARD_HEIGHT	= 550;
	//@formatter:on

	private boolean appendToLog() throws IOException {
		// Presence-only switch: when set, the log is opened in append mode instead of being
		// truncated.
		return isOptionPresent(APPEND_LOGFILE_OPTION);
	}

	// Utility methods
	private static boolean build(String[] buildConfigs) {
		// Full build of the whole workspace once per named configuration; see buildProjects.
		return buildProjects(buildConfigs, IncrementalProjectBuilder.FULL_BUILD);
	}

	/**
	 * Deletes the project's existing launch configurations, creates fresh ones for the probe on
	 * the UI thread, narrows them to the one matching the active build configuration, then builds
	 * and runs mass erase, program and debug in that order, as requested. Every failure path
	 * returns an ERROR status rather than throwing. Success returns INFO, which keeps the overall
	 * MultiStatus eligible for the automatic close. The monitor is marked done in the finally
	 * block on every path.
	 */
	@SuppressWarnings("restriction")
	private IStatus buildAndDebugProject(String debugProjectName, String probe, String probeSerial, int debugTimeout, String[] dumpConsoles,
											IProgressMonitor monitor) {
		try {
			if (debugProjectName != null) {
				IProject debugProject = ResourcesPlugin.getWorkspace().getRoot().getProject(debugProjectName);

				// isAccessible is false both for a project that does not exist and for a closed
				// one; both reach the "No such project" error.
				if (debugProject.isAccessible()) {

					// Delete all previous launch configs
					ILaunchConfiguration[] launches = NXPLaunchConfigUtils.getLaunchConfigurations(debugProject);
					for (ILaunchConfiguration config : launches) {
						NXPLaunchConfigUtils.deleteJtag(config);
						NXPLaunchConfigUtils.deleteLaunch(config);
					}

					try {
						// A failed refresh is only logged; launch configuration creation still
						// goes ahead.
						debugProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					} catch (CoreException e) {
						Activator.getDefault().log(e);
					}

					// Without managed build info there is no active configuration name to match
					// against, so the method stops with an ERROR.
					IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(debugProject);
					if (info == null) {
						return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("No build info for project %s", debugProjectName));
					}
					// Name of the project's current configuration, used below to pick the launch
					// configuration that belongs to it.
					String activeConfig = info.getConfigurationName();
					final List<ILaunchConfiguration> list = new ArrayList<ILaunchConfiguration>();
					// Creation runs as a UIJob so it executes on the UI thread; results come back
					// through the final list, which is read only after join returns.
					UIJob job = new UIJob("Creating launch configs") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							ILaunchConfiguration[] local = NXPLaunchConfigUtils.createLaunchConfigurations(debugProject, probe);
							if (local != null && local.length != 0) {
								list.addAll(Arrays.asList(local));
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
					// join waits at most 10000 ms; false means the job had not finished, and the
					// method reports a timeout instead of continuing with a partly filled list.
					if (!job.join(10000, new NullProgressMonitor())) {
						return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("Timed out creating launch configurations for project %s", debugProjectName)); //$NON-NLS-1$
					}

					launches = list.toArray(new ILaunchConfiguration[list.size()]);

					// An empty result from creation leads to the "Unsupported probe" error rather
					// than the "No launch configuration" one.
					if (launches != null && launches.length != 0) {
						ILaunchConfigHandler handle = NXPLaunchConfigUtils.getConfigurationHandle(debugProject);

						// selectLaunch narrows the candidates against the active build
						// configuration; setProbe is then applied to the narrowed array before it
						// is checked for emptiness.
						launches = NXPLaunchConfigUtils.selectLaunch(debugProject, handle, launches, BuildUtils.getBuildConfiguration(debugProject, activeConfig));
						handle.setProbe(launches, probe, null);
						if (launches != null && launches.length != 0) {
							// If we get multiple launch configs that support this probe then it's an internal
							// error
							if (launches.length == 1) {
								try {
									// Each following step returns at once on an ERROR status, so a
									// failed erase skips programming and debugging, and a failed
									// program skips debugging.
									NXPLaunchConfigUtils.storeSerialNumber(launches[0], probeSerial);
									// Build first
									NXPLaunchConfigUtils.build(debugProject, String.format("debugProject %s", debugProject), launches[0]);
									// Flash Erase
									if (getOption(FLASH_MASS_ERASE_OPTION) != null) {
										// Erase, program and debug each convert the same parent
										// monitor afresh, with 30, 30 and 40 units of work.
										IStatus status = runShortcut(FLASH_MASS_ERASE_OPTION, dumpConsoles, SubMonitor.convert(monitor, FLASH_MASS_ERASE_OPTION, 30));
										if (status.getSeverity() == IStatus.ERROR) {
											return status;
										}
									}
									// Flash Program
									if (getOption(FLASH_PROGRAM_OPTION) != null) {
										IStatus status = runShortcut(FLASH_PROGRAM_OPTION, dumpConsoles, SubMonitor.convert(monitor, FLASH_PROGRAM_OPTION, 30));
										if (status.getSeverity() == IStatus.ERROR) {
											return status;
										}
									}
									// Debug Project
									if (getOption("-debugProject") != null) {
										// No status is checked here; only an exception thrown from
										// debugging turns the result into an ERROR.
										new BatchImportDebug(launches[0], debugTimeout).handleDebugging(debugProject, dumpConsoles, SubMonitor.convert(monitor, DEBUG_PROJECT_OPTION, 40));
									}
								} catch (Exception e) {
									Activator.getDefault().reportException(e);
									return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("Debugging %s failed", debugProjectName), e); //$NON-NLS-1$
								}

								// INFO rather than OK, because executeCommands closes the
								// workbench only when the combined severity is exactly INFO.
								return new Status(IStatus.INFO, Activator.getDefault().getPluginID(), String.format("Debugged %s", debugProjectName));
							} else {
								// More than one launch configuration left after selection is
								// treated as an error rather than picking one.
								return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(),
										String.format("Too many launch configurations (%d) for project %s", launches.length, debugProjectName));
							}
						} else {
							return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("No launch configuration for project %s", debugProjectName));
						}
					} else {
						return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(),
								String.format("Unsupported probe '%s' for project %s", probe, debugProjectName));
					}
				} else {
					return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("No such project, or project not open: %s", debugProjectName));
				}
			} else {
				return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), "debugProject: projectName is null");
			}
		} catch (OperationCanceledException e) {
			Activator.getDefault().reportException(e);
			return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("Debugging %s cancelled", debugProjectName), e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Activator.getDefault().reportException(e);
			return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("Debugging %s interrupted", debugProjectName), e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	/**
	 * For each non-null console whose name fully matches any of the regexes (String.matches),
	 * writes its text to a .txt file in the project root. The file name comes from stripping the
	 * launch-type suffix, the first "terminated" and angle brackets, then turning each run of
	 * non-word characters into one underscore. For example, "My Run <terminated>" becomes "My Run
	 * <>", then "My Run", then "My_Run.txt". A matched entry is set to null in the caller's array,
	 * so each console is written at most once even when several patterns match it.
	 */
	public static void dumpConsoles(IProject project, final String[] dumpConsoles, IConsole[] consoles) throws IOException, CoreException {
		if (project.isAccessible()) {
			for (int c = 0; c < consoles.length; c++) {
				if (consoles[c] != null) {
					String name = consoles[c].getName();
					for (String dumpConsole : dumpConsoles) {
						if (dumpConsole != null) {
							if (name.matches(dumpConsole)) {

								// Turn the console name into a file name
								String consoleName = name.trim().replaceAll("\\[C/C\\+\\+ \\(NXP Semiconductors\\) MCU Application\\]", "");
								consoleName = consoleName.replaceFirst("terminated", "").trim();
								consoleName = consoleName.replace("<", "").trim();
								consoleName = consoleName.replace(">", "").trim();
								consoleName = consoleName.replaceAll("\\W+", "_");
								consoleName = consoleName.concat(".txt");

								IDocument doc = null;
								// Text consoles expose their document directly; a build console's
								// document is fetched per project from its console manager.
								if (consoles[c] instanceof TextConsole) {
									TextConsole textConsole = (TextConsole) consoles[c];
									doc = textConsole.getDocument();
								} else if (consoles[c] instanceof BuildConsole) {
									BuildConsole textConsole = (BuildConsole) consoles[c];
									doc = textConsole.getConsoleManager().getConsoleDocument(project);
								}

								// A console of any other type has no document, so nothing is
								// written for it, but it is still nulled below.
								if (doc != null) {
									IFile consoleText = project.getFile(consoleName);
									// The raw location is a filesystem path; the file is written
									// through java.io and not through the workspace, which is why
									// the project is refreshed afterwards.
									File file = consoleText.getRawLocation().toFile();
									dumpConsole(name, doc, file);
								}
								consoles[c] = null;
							}
						}
					}
				}
			}
			// Refresh so the newly written dump files appear as workspace resources.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} else {
			Activator.getDefault().trace("Project " + project.getName() + " not accessible. Not dumping any console.");
		}
	}

	/**
	 * Opens the target with FileWriter, which truncates any existing file, writes a "Console:
	 * name" header, then copies the document text line by line. The text goes through a UTF-8 byte
	 * round trip only so BufferedReader can split lines, and each line gets LINE_SEPERATOR, so
	 * mixed line endings become uniform.
	 */
	public static void dumpConsole(String name, IDocument doc, File dumpTo) throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(dumpTo))) {
			Activator.getDefault().trace("Dumping console: " + name);
			writer.write(String.format("Console: %s", name));
			writer.write(LINE_SEPERATOR);
			try (InputStream is = new ByteArrayInputStream(doc.get().getBytes(StandardCharsets.UTF_8))) {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
					for (String line; (line = br.readLine()) != null;) {
						writer.write(line);
						writer.write(LINE_SEPERATOR);
					}
				}
			}
		}
	}

	/**
	 * Runs the probe's launch-shortcut command with the action mapped from the option ("erase" or
	 * "program") for the -project project. The command runs in a UIJob, and the calling thread
	 * blocks until the request monitor reports CANCEL or ERROR. The command id comes from
	 * SHORTCUT_COMMANDS, keyed by the exact -probe value.
	 */
	private IStatus runShortcut(String option, final String[] dumpConsoles, IProgressMonitor monitor) throws IOException, NotDefinedException, InterruptedException {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProject());

		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		Command command = commandService.getCommand(SHORTCUT_COMMANDS.get(getProbe()));
		Parameterization[] params = new Parameterization[] { new Parameterization(command.getParameter("com.nxp.mcuxpresso.core.debug.support.shortcut.parameter"), ACTIONS.get(option)) };
		final ParameterizedCommand parametrizedCommand = new ParameterizedCommand(command, params);

		// handleCompleted runs when the command handler completes rm, or when the job's catch
		// block calls done. It dumps matching consoles, clears the debug-automation flag and turns
		// any non-error outcome into CANCEL, which is the value that ends the polling loop below.
		final DataRequestMonitor<Boolean> rm = new DataRequestMonitor<Boolean>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
				IConsole[] consoles = consoleManager.getConsoles();
				if (dumpConsoles.length > 0) {
					try {
						BatchImport.dumpConsoles(project, dumpConsoles, consoles);
					} catch (IOException | CoreException e) {
						Reporter.log(e);
					}
				}
				AutomationPreferences.setDebugAutomated(false);
				IStatus status = getStatus();
				if (status == null || status.getSeverity() != IStatus.ERROR) {
					setStatus(new Status(IStatus.CANCEL, Activator.getDefault().getPluginID(), "End Execution of '" + option + "'"));
				}
				monitor.done();
				super.handleCompleted();
			}
		};

		// An INFO starting status keeps the polling loop running until completion sets CANCEL or
		// ERROR.
		rm.setStatus(new Status(IStatus.INFO, Activator.getDefault().getPluginID(), "Started..."));
		UIJob job = new UIJob("Executing shortcut action...") {
			@Override
			public IStatus runInUIThread(IProgressMonitor pm) {
				Reporter.log("Launching '" + option + "' for project " + project.getName());
				pm.beginTask("Launching '" + option + "' for project " + project.getName(), IProgressMonitor.UNKNOWN);
				try {
					AutomationPreferences.setDebugAutomated(true);
					// rm is the context's default variable and is also passed as "monitor", so the
					// handler can complete it when the action finishes.
					IEvaluationContext context = new EvaluationContext(null, rm);
					context.addVariable("monitor", rm);
					context.addVariable("selection", new StructuredSelection(project));
					handlerService.executeCommandInContext(parametrizedCommand, null, context);
				} catch (Exception e) {
					Reporter.log(e);
					rm.setStatus(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), "Error executing '" + option + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
					rm.done();
				}
				pm.done();
				return Status.OK_STATUS;
			}
		};
		job.setUser(false);
		job.setSystem(false);
		job.schedule();

		// Polls every 100 ms with no timeout; only a CANCEL or ERROR severity ends the wait.
		while (rm.getStatus().getSeverity() != IStatus.CANCEL && (rm.getStatus().getSeverity() != IStatus.ERROR)) {
			Thread.sleep(100);
		}
		Reporter.log(rm.getStatus());
		return rm.getStatus();
	}

	/**
	 * Builds the whole workspace once per configuration name through syncBuildProject. The result
	 * is true if at least one of those builds returned true; a null array gives false.
	 */
	private static boolean buildProjects(String[] buildConfigs, int buildType) {
		boolean result = false;

		if (buildConfigs != null) {
			for (String buildConfig : buildConfigs) {
				result |= syncBuildProject(buildConfig, buildType);
			}
			return result;
		}
		return result;
	}

	/**
	 * Same path as build, but with a clean build for each named configuration.
	 */
	private static boolean clean(String[] cleanConfigs) {
		return buildProjects(cleanConfigs, IncrementalProjectBuilder.CLEAN_BUILD);
	}

	/**
	 * Returns false when the flag is off. With an empty imported list, it creates launch
	 * configurations for every executable workspace project and also adds an ImportStatus for each
	 * to that list, so reportStatus logs them later. Otherwise it handles only entries with a
	 * non-null project. Exceptions go into the entry's message instead of propagating, and the
	 * step still counts as work done.
	 */
	private static boolean createLaunch(ArrayList<ImportStatus> imported, boolean createLaunch) {
		boolean doneSomething = false;
		if (createLaunch) {
			if (imported.isEmpty()) {
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject project : projects) {
					if (ProjectUtils.isExecutableProject(project)) {
						ImportStatus importStatus = new ImportStatus(project.getLocation().toPortableString());
						importStatus.setProject(project);
						imported.add(importStatus);
						try {
							NXPLaunchConfigUtils.createLaunchConfigurations(project, true);
						} catch (Exception e) {
							importStatus.setMsg(e.getMessage());
						}
						doneSomething = true;
					}
				}
			} else {
				// Otherwise, just create launch configs for the newly
				// imported projects
				for (ImportStatus importStatus : imported) {
					IProject project = importStatus.getProject();
					if (project != null) {
						try {
							NXPLaunchConfigUtils.createLaunchConfigurations(project, true);
						} catch (Exception e) {
							importStatus.setMsg(e.getMessage());
						}
						doneSomething = true;
					}
				}
			}
		}
		return doneSomething;
	}

	/**
	 * Set from -noclose at the start of executeCommands and forced to true when a script runner
	 * starts; read back through noClose().
	 */
	private boolean	fNoClose	= false;

	/**
	 * Top-level entry point. Every later step adds its own status to one MultiStatus, so the final
	 * severity is the highest of all steps.
	 */
	public IStatus executeCommands(IProgressMonitor monitor) throws Exception {
		MultiStatus status = new MultiStatus(Activator.getDefault().getPluginID(), 0, String.format("%s %s", this.getClass().getSimpleName(), "executeCommands"), null);

		this.fNoClose = isOptionPresent(NOCLOSE_OPTION);
		String autoExit = getOption(AUTOEXEC_OPTION);

		if (autoExit != null) {
			try {
				// Integer.decode also accepts hex such as "0x3C"; an unparsable value is only
				// logged and no exit handler is created.
				int t = Integer.decode(autoExit);
				new AutomationExitHandler(t);
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
		}
		String exportFile = getExportFilename();
		String[] files = getFilesFromCommandLine();
		String[] buildConfigs = getBuildConfigs();
		String[] cleanConfigs = getCleanConfigs();
		int count = getCount();

		KeyValuePair[] rawMacros = getMacros();
		ImportFlags flags = new ImportFlags(this);
		monitor.setTaskName("executeCommands");

		// getCount returns 0 for an unparsable -count, which skips the import pass entirely. For
		// example, -count 3 runs the pass with OPT_COUNT set to 0, 1 and 2.
		for (int i = 0; i < count; i++) {

			KeyValuePair[] options = new KeyValuePair[1];
			options[0] = new KeyValuePair("OPT_COUNT", Integer.toString(i));

			// Each pass expands a fresh copy, so rawMacros keeps its unexpanded values for the
			// next index.
			KeyValuePair[] optMacros = updateMacros(rawMacros, options);

			status.add(executeCommands(files, cleanConfigs, buildConfigs, exportFile, optMacros, flags, monitor));
		}

		String script = getScript();

		if (script != null) {
			String scriptDelayOpt = getScriptDelay();
			// Delay stays 5 when -scriptDelay is absent or cannot be parsed.
			int scriptDelay = 5;
			if (scriptDelayOpt != null) {
				try {
					scriptDelay = Integer.decode(scriptDelayOpt);
				} catch (NumberFormatException e) {
					Activator.getDefault().log(e);
				}
			}

			// The earlier no-close value is saved so a failure to create the runner restores it;
			// success forces no-close so the workbench stays open while the script runs.
			boolean closeState = fNoClose;
			try {
				@SuppressWarnings("unused")
				ScriptRunner runner = new ScriptRunner(new File(script), scriptDelay);
				/* Run in background so don't close Eclipse */
				fNoClose = true;
			} catch (Exception e) {
				status.add(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), "Error running script", e));
				fNoClose = closeState;
			}
		}

		String debugInfoPathname = getOption(DEBUG_INFO_OPTION);
		if (debugInfoPathname != null) {
			// setDebugAutomated returns the previous value, which is restored once the XML is
			// written.
			boolean origDebugAuto = AutomationPreferences.setDebugAutomated(true);
			status.add(outputDebugInfo(debugInfoPathname));
			AutomationPreferences.setDebugAutomated(origDebugAuto);
		}

		if ((getOption(DEBUG_PROJECT_OPTION) != null) || (getOption(FLASH_MASS_ERASE_OPTION) != null) || (getOption(FLASH_PROGRAM_OPTION) != null)) {
			// The timeout stays 0 when -debugTimeout is absent or cannot be parsed.
			int debugTimeout = 0;
			String debugTimeoutOption = getOption(DEBUG_TIMEOUT_OPTION);
			if (debugTimeoutOption != null) {
				try {
					debugTimeout = Integer.decode(debugTimeoutOption);
				} catch (Exception e) {
					Activator.getDefault().log(e);
				}
			}
			String jtagOption = getOption(USEJTAG_OPTION);
			if (jtagOption != null) {
				AutomationPreferences.setSelectJtag(true);
			}
			monitor.setTaskName("Executing Automated action...");
			boolean debugAuto = AutomationPreferences.setDebugAutomated(true);

			// Close the intro page before running the automated actions
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						IntroPlugin.closeIntro();
					} catch (Exception e) {
						Reporter.log(e);
					}
				}
			});

			// Any of the three action options leads here; buildAndDebugProject checks each option
			// itself to decide which actions run.
			status.add(buildAndDebugProject(getProject(), getProbe(), getProbeSerial(), debugTimeout, getOptionList(DUMP_CONSOLE_OPTION), SubMonitor.convert(monitor, 10)));
			AutomationPreferences.setDebugAutomated(debugAuto);
		}
		// Close if only succeed
		if (status.getSeverity() == IStatus.INFO) {
			if (!this.fNoClose) {
				status.add(new Status(IStatus.CANCEL, Activator.getDefault().getPluginID(), "Close"));
			}
		}

		return status;
	}

	/**
	 * Turns off auto-build and postpones the indexer, imports each XML file on the UI thread and
	 * waits for that, then runs clean, build, refresh, export and launch creation in that fixed
	 * order. Export and launch creation read the imported list, which is complete only after the
	 * join. The result is INFO "Done Something" when any step did work, ERROR when errors were
	 * counted, and OK otherwise.
	 */
	protected IStatus executeCommands(String[] xmlfiles, String[] cleanConfigs, String[] buildConfigs, String exportFile, final KeyValuePair[] macros, ImportFlags flags,
										IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		Reporter.setBatchMode(true);
		boolean doneSomething = false;
		final String[] files = (xmlfiles == null) ? new String[0] : xmlfiles;
		WSBuildState wsBuildState = new WSBuildState();
		// setAutoBuild returns the previous state, which is used later to restore it.
		boolean currentBuild = wsBuildState.setAutoBuild(false);
		WSIndexerPause indexer = new WSIndexerPause(true);
		int totalErrors = 0;
		final ArrayList<ImportStatus> imported = new ArrayList<ImportStatus>();
		try {
			UIJob job = new UIJob("batch.import") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// Each file's statuses are appended to the shared list, so one failing file
					// does not stop the others.
					for (final String file : files) {
						ArrayList<ImportStatus> status = importXMLProject(file, macros, flags.isWizard(), monitor);
						if (status != null) {
							imported.addAll(status);
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			job.join();

			// Any file argument counts as work, even if every import failed.
			doneSomething |= files.length > 0;
			doneSomething |= clean(cleanConfigs);
			doneSomething |= build(buildConfigs);
			doneSomething |= refreshProjects(flags.isRefresh());
			doneSomething |= export(exportFile, imported, monitor);
			doneSomething |= createLaunch(imported, flags.isCreateLaunch());
			if (doneSomething) {
				result = new Status(IStatus.INFO, Activator.getDefault().getPluginID(), "Done Something");
				// getLogWriter returns null when the log cannot be opened; errors are then not
				// counted and totalErrors stays 0.
				try (PrintWriter logWriter = getLogWriter()) {
					if (logWriter != null) {
						totalErrors = reportStatus(logWriter, imported);
					}
				}
				// The message is built on every such run but logged only in special debug mode.
				String doneMsg = String.format("%d Errors reported in log file: %s", totalErrors, getLogfile().getAbsolutePath());
				if (Utils.isSpecialDebugMode()) {
					Activator.getDefault().log(doneMsg, null);
				}
			}
		} catch (Exception e) {
			Activator.getDefault().trace(e);
			// An exception anywhere in the pass counts as a single error.
			totalErrors++;
		} finally {
			// With -index, auto-build and the indexer are restored and the indexer is told about
			// each imported project. A failure is logged and followed by a pause of 100000 ms.
			if (flags.isIndexed()) {
				try {
					wsBuildState.setAutoBuild(currentBuild);
					indexer.setPostponeIndexer(false);
					for (ImportStatus status : imported) {
						if (status != null) {
							indexer.notifyIndexerSetup(status.getProject());
						}
					}
				} catch (Exception e) {
					Activator.getDefault().trace(e);
					Activator.getDefault().log("Exception during import", e);
					try {
						Thread.sleep(100000);
					} catch (Exception x) {
						Activator.getDefault().log(x);
					}
				}
			}
			// When no step did work, auto-build and the indexer are restored here; when work was
			// done and -index is absent, they stay as set at the start.
			if (!doneSomething) {
				wsBuildState.setAutoBuild(currentBuild);
				indexer.setPostponeIndexer(false);
			}
			if (totalErrors > 0) {
				// Set up a return code for the process
				System.setProperty("eclipse.exitcode", Integer.toString(totalErrors));
				result = new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), String.format("%d errors reported", totalErrors));
			}
		}

		Reporter.setBatchMode(false);
		return result;
	}

	/**
	 * Same pass with every flag false: no wizard parameters, no refresh, no launch creation and no
	 * indexer restoration in the finally block.
	 */
	protected IStatus executeCommands(String[] files, String[] cleanConfigs, String[] buildConfigs, String exportFile, KeyValuePair[] macros, IProgressMonitor monitor) {
		ImportFlags flags = new ImportFlags();
		return executeCommands(files, cleanConfigs, buildConfigs, exportFile, macros, flags, monitor);
	}

	/**
	 * Returns false when no export file is given. Projects come from imported entries that have a
	 * project; when imported is empty, the whole workspace is used. Each project is refreshed so
	 * the zip matches the disk, then the export wizard runs synchronously through runWizard. A
	 * bare name such as "out.zip" has no parent and is placed in the workspace root, while
	 * "dir/out.zip" keeps its parent and is resolved by File against the process working
	 * directory. Exceptions are logged and give false.
	 */
	private boolean export(String exportFilename, ArrayList<ImportStatus> imported, IProgressMonitor monitor) {
		boolean exported = false;
		try {
			if (exportFilename != null) {
				if (imported == null) {
					imported = new ArrayList<ImportStatus>();
				}
				IProject[] projects;
				if (imported.size() != 0) {
					ArrayList<IProject> p = new ArrayList<IProject>();
					for (ImportStatus status : imported) {
						if (status.getProject() != null) {
							p.add(status.getProject());
						}
					}
					projects = p.toArray(new IProject[p.size()]);
				} else {
					// Nothing was imported, so export every project in the workspace
					projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				}
				for (IProject project : projects) {
					try {
						project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					} catch (CoreException e) {
						Activator.getDefault().log(e);
					}
				}
				File exportFile = new File(exportFilename);
				File parent = exportFile.getParentFile();
				if (parent == null) {
					parent = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
					exportFile = new File(parent, exportFilename);
				}
				IStructuredSelection selection = new StructuredSelection(projects);
				QSZipFileExportWizard wizard = new QSZipFileExportWizard(selection, exportFile.getAbsolutePath(), true);
				IWorkbench workbench = PlatformUI.getWorkbench();
				wizard.init(workbench, selection);
				runWizard(wizard);
				exported = true;
				System.out.println(String.format("Exported to %s", exportFile.getAbsolutePath()));
			}
		} catch (Exception e) {
			Activator.getDefault().log(String.format("Exception during export to %s:", exportFilename), e);
		}
		return exported;
	}

	// Argument methods
	private ArrayList<String>	argList	= null;

	/**
	 * Built on the first call and cached for later calls. An argument starting with '@' is
	 * replaced by the lines of that file. Lines read from a response file are added as they are,
	 * so a line starting with '@' is not expanded again. The full list is echoed to standard
	 * output once, and each call returns a new array copy.
	 */
	private String[] getArgs() throws IOException {
		if (argList == null) {
			argList = new ArrayList<String>();
			String[] args = Platform.getCommandLineArgs();
			for (String arg : args) {
				if (arg.charAt(0) == RESPONSE_FILE_CHARACTER) {
					String responseFilename = arg.substring(1);
					File responseFile = new File(responseFilename);
					readArgsFromResponseFile(argList, responseFile);
				} else {
					argList.add(arg);
				}
			}

			System.out.println("Arguments: ");
			for (String string : argList) {
				System.out.print(string + " ");
			}
			System.out.println();
		}

		return argList.toArray(new String[argList.size()]);
	}

	/**
	 * Matches the same way as isOptionPresent: any argument equal to the name, ignoring case.
	 */
	boolean getBooleanOption(String name) throws IOException {
		boolean isBool = false;
		String[] args = getArgs();

		for (String arg : args) {
			if (arg.equalsIgnoreCase(name)) {
				isBool = true;
				break;
			}
		}
		return isBool;
	}

	public String[] getBuildConfigs() throws IOException {
		return getOptionList(BUILD_XML_OPTION);
	}

	public String[] getCleanConfigs() throws IOException {
		return getOptionList(CLEAN_XML_OPTION);
	}

	/**
	 * Defaults to 1 when -count is absent. Integer.decode accepts decimal, "0x" or "#" hex and
	 * leading-zero octal, and an unparsable value gives 0. Any value of 0 or below makes the loop
	 * in executeCommands run no passes.
	 */
	public int getCount() throws IOException {
		int value = 1;
		String opt = getOption(COUNT_OPTION);
		if (opt != null) {
			try {
				value = Integer.decode(opt);
			} catch (NumberFormatException e) {
				Activator.getDefault().log(e);
				value = 0;
			}
		}
		return value;
	}

	public String getExportFilename() throws IOException {
		return getOption(EXPORT_OPTION);
	}

	public String[] getFilesFromCommandLine() throws IOException {
		return getOptionList(IMPORT_XML_OPTION);
	}

	/**
	 * Uses -logFile as given, or import.log in the workspace root when that option is absent or
	 * cannot be read.
	 */
	private File getLogfile() {
		String logfileName = null;
		try {
			logfileName = getLogfileOption();
		} catch (IOException e) {
			Activator.getDefault().log(e);
		}
		if (logfileName == null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IPath loc = root.getLocation();
			return new File((loc.toFile()), IMPORT_LOG);
		} else {
			return new File(logfileName);
		}
	}

	private String getLogfileOption() throws IOException {
		return getOption(LOGFILE_OPTION);
	}

	/**
	 * Opens the log as UTF-8, appending or truncating according to -appendToLog. On any failure
	 * the exception is reported and null is returned.
	 */
	private PrintWriter getLogWriter() {
		try {
			File logFile = getLogfile();
			return new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, appendToLog()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Activator.getDefault().reportException(e);

		}
		return null;
	}

	/**
	 * Every argument of the form word=anything becomes a macro, including an argument that is
	 * really the value of another option. The first '=' splits the argument, so "a=b=c" gives key
	 * "a" and value "b=c".
	 */
	public KeyValuePair[] getMacros() throws IOException {
		ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
		String[] args = getArgs();
		for (String arg : args) {
			Matcher m = MACRO_PATTERN.matcher(arg);
			if (m.matches()) {
				list.add(new KeyValuePair(m.group(1), m.group(2)));
			}
		}
		KeyValuePair[] macros = new KeyValuePair[list.size()];
		list.toArray(macros);
		return macros;
	}

	/**
	 * Returns the argument that follows the first occurrence of the option name, matched ignoring
	 * case; the name as the last argument, or absent, gives null. The pre-increment skips the
	 * value, so the value itself is never tested as an option name.
	 */
	public String getOption(String argName) throws IOException {
		String[] args = getArgs();

		for (int i = 0; i < args.length; ++i) {
			if (args[i].equalsIgnoreCase(argName)) {
				if (++i < args.length) {
					return args[i];
				}
			}
		}
		return null;
	}

	/**
	 * Collects the value after every occurrence of the option. For example, "-build Debug -build
	 * Release" gives {"Debug", "Release"}; no occurrence gives an empty array, never null.
	 */
	private String[] getOptionList(String optionName) throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		String[] args = getArgs();

		for (int i = 0; i < args.length; ++i) {
			if (args[i].equalsIgnoreCase(optionName)) {
				if (++i < args.length) {
					list.add(args[i]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public String getPart() throws IOException {
		return getOption(PART_OPTION);
	}

	public String getProbe() throws IOException {
		return getOption(PROBE_OPTION);
	}

	public String getProbeSerial() throws IOException {
		// When -probeSerial is absent, MATCH_ANY_SERIAL is returned so callers always get a
		// non-null serial.
		String serialNumber = getOption(PROBE_SERIAL_OPTION);
		if (serialNumber == null) {
			return MATCH_ANY_SERIAL;
		}
		return serialNumber;
	}

	public String getProject() throws IOException {
		return getOption(PROJECT_OPTION);
	}

	public String getScript() throws IOException {
		return getOption(SCRIPT_OPTION);
	}

	public String getScriptDelay() throws IOException {
		return getOption(SCRIPT_DELAY_OPTION);
	}

	public String getVendor() throws IOException {
		// When -vendor is absent, a fixed default vendor string is returned.
		String vendor = getOption(VENDOR_OPTION);
		if (vendor == null) {
			vendor = "NXP";
		}
		return vendor;
	}

	public String getWire() throws IOException {
		return getOption(WIRE_OPTION);
	}

	/**
	 * In wizard mode, the project name comes from PARAM_project or from the file name without
	 * extension, so /x/blinky.xml gives "blinky". Parameters are then recomputed from
	 * ImportDetails until two rounds give equal sets; the loop runs at most seven rounds, because
	 * the post-increment test allows breakout values 0 through 5. The final parameters feed a
	 * project or workspace import, which happens only if validateChipVendor passes. Exceptions
	 * become a failed ImportStatus carrying the exception text.
	 */
	private ArrayList<ImportStatus> importXMLProject(IPath projectPath, KeyValuePair[] macros, boolean isWizard, IProgressMonitor monitor) throws CoreException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (macros == null) {
			macros = new KeyValuePair[0];
		}

		KeyValuePair[] params = macros;
		if (isWizard) {
			String projectName = null;
			KeyValuePair macroProject = KeyValuePair.findKey(macros, "PARAM_project");
			if (macroProject != null) {
				projectName = macroProject.getValue();
			}
			if (projectName == null) {
				projectName = projectPath.removeFileExtension().lastSegment();
			}
			try {
				URI uri = projectPath.toFile().toURI();
				// Build the parameters for the import XML script
				params = ImportXMLScriptWizard.buildParameters(params, projectName, uri.toURL());
				int breakout = 0;
				KeyValuePair[] previous = null;
				do {
					// The first round compares against null; afterwards, an unchanged parameter
					// set means the values have settled and further rounds would repeat the same
					// work.
					if (KeyValuePair.equals(params, previous)) {
						break;
					}
					previous = params;
					// Use the initial parameters and default script to
					// calculate
					// values
					// for the parameters associated with the script
					ImportDetails settings = new ImportDetails(projectPath.toOSString(), params);
					// Use these values and the initial parameters to pass to
					// the
					// script
					params = ImportXMLScriptWizard.buildParameters(settings.getParameters(), macros, projectName, uri.toURL(), null, null);
				} while (breakout++ <= 5);
			} catch (MalformedURLException e) {
				throw new CoreException(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), e.getMessage()));
			}
		}

		ImportDetails settings = new ImportDetails(projectPath.toOSString(), params);
		ArrayList<ImportStatus> imported = new ArrayList<ImportStatus>();
		try {

			if (settings != null && validateChipVendor(params, settings, isWizard, imported)) {
				settings.setSilent(true);
				// A settings file that is neither a project nor a workspace description adds
				// nothing, and the method returns an empty list.
				if (settings.isProject()) {
					ImportStatus importStatus = new ImportXMLProject(Messages.getString("BatchImport.4"), workbench, settings.getSilent()).process(null, settings, monitor);
					imported.add(importStatus);
				} else if (settings.isWorkspace()) {
					ArrayList<ImportStatus> projList = new ImportXMLWorkspace(Messages.getString("BatchImport.5"), workbench, settings.getSilent(), true).process(settings, monitor);
					imported.addAll(projList);
				}
			}
		} catch (Exception e) {
			Activator.getDefault().trace(e);
			imported.add(new ImportStatus(projectPath.toOSString(), e.toString()));
		}
		return imported;
	}

	/**
	 * A missing file gives one failed ImportStatus. A CoreException is reported and leaves the
	 * list empty, because the assignment never completes.
	 */
	ArrayList<ImportStatus> importXMLProject(String argument, KeyValuePair[] macros, boolean isWizard, IProgressMonitor monitor) {
		ArrayList<ImportStatus> list = new ArrayList<ImportStatus>();
		File importFile = new File(argument);

		if (importFile.exists()) {
			IPath path = new Path(importFile.getPath());
			try {
				list = importXMLProject(path, macros, isWizard, monitor);
			} catch (CoreException e) {
				Reporter.reportException(Messages.getString("BatchImport.6"), e);
			}
		} else {
			ImportStatus failed = new ImportStatus(argument, "XML file does not exist");
			list.add(failed);
		}
		return list;
	}

	/**
	 * True when any argument equals the option ignoring case; values after the option are not
	 * checked.
	 */
	public boolean isOptionPresent(String option) throws IOException {
		boolean present = false;
		String[] args = getArgs();

		for (String arg : args) {
			if (arg.equalsIgnoreCase(option)) {
				present = true;
				break;
			}
		}
		return present;
	}

	/**
	 * Parallel to SEVERITY_NAMES by index; the -1 entry lines up with the first name, since
	 * findMaxProblemSeverity returns -1 when a project has no problem markers.
	 */
	private static final int[]		SEVERITY_TYPES	= new int[] {
			-1,	// Unknown
			IMarker.SEVERITY_INFO,
			IMarker.SEVERITY_WARNING,
			IMarker.SEVERITY_ERROR,
	};
	private static final String[]	SEVERITY_NAMES	= new String[] {
			Messages.getString("BatchImport.0"),
			Messages.getString("BatchImport.1"),
			Messages.getString("BatchImport.2"),
			Messages.getString("BatchImport.3"),
	};

	/**
	 * Linear search through the parallel arrays; a severity not in the table gives an empty
	 * string.
	 */
	private static String mapSeverity(int severity) {
		for (int i = 0; i < SEVERITY_TYPES.length; ++i) {
			if (SEVERITY_TYPES[i] == severity) {
				return SEVERITY_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * Reflects the last executeCommands run; false before the first run.
	 */
	public boolean noClose() throws IOException {
		return this.fNoClose;
	}

	/**
	 * Builds a debug_info XML tree. It has one project element per executable project, and one
	 * build_config element for each configuration whose build artifact exists and that is not
	 * blocked from debugging. Each of those holds a launch_config element for every handler whose
	 * isLinkServer() is true and whose refreshed launch is non-null. Each launch_config records
	 * the executable path and the handler's own elements. Storing the probe serial changes the
	 * launch configuration as a side effect. The tree is written indented to the given path, and
	 * exceptions propagate to the caller.
	 */
	private IStatus outputDebugInfo(String debugInfoPathname) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("debug_info");
		doc.appendChild(root);

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (ProjectUtils.isExecutableProject(project)) {
				Element elemProject = doc.createElement("project");
				elemProject.setAttribute("name", project.getName());
				root.appendChild(elemProject);

				for (IConfiguration cfg : BuildUtils.getRawBuildConfigurations(project)) {
					if (BuildUtils.getBuildArtifactFromBuildConfig(project, cfg).toFile().exists()) {
						if (!BuildUtils.preventDebug(cfg)) {
							Element elemBuildConfig = doc.createElement("build_config");
							elemBuildConfig.setAttribute("name", cfg.getName());
							elemBuildConfig.setAttribute("path", BuildUtils.getBuildPath(cfg).toOSString());
							elemProject.appendChild(elemBuildConfig);

							for (ILaunchConfigHandler handler : NXPLaunchConfigUtils.getExtensions()) {
								if (handler.isLinkServer()) {
									ILaunchConfiguration launch = null;
									try {
										// A failed refresh is only logged; the null launch then
										// skips this handler instead of stopping the whole dump.
										launch = handler.refreshLaunchConfiguration(project, cfg, BuildUtils.getBuildPath(cfg), handler.getType(), null, null, true);
									} catch (Exception e) {
										Activator.getDefault().log(e);
									}
									if (launch != null) {
										// Make sure the currently selected probe serial number is stored
										NXPLaunchConfigUtils.storeSerialNumber(launch, getProbeSerial());
										Element elemLaunchConfig = doc.createElement("launch_config");
										elemLaunchConfig.setAttribute("probeid", handler.getProbeId());
										elemBuildConfig.appendChild(elemLaunchConfig);

										// Output executable path
										IPath execPath = NXPLaunchConfigUtils.getExecutableFromWC(launch.getWorkingCopy());
										Element elemExecPath = doc.createElement("exec_path");
										elemExecPath.setTextContent(execPath.toOSString());
										elemLaunchConfig.appendChild(elemExecPath);

										// Output handler specific information
										Element handlerInfo = doc.createElement("handler_info");
										Element[] handlerElems = handler.getDebugInfo(doc, project, launch);
										if (handlerElems != null) {
											for (Element elem : handlerElems) {
												handlerInfo.appendChild(elem);
											}
										}
										elemLaunchConfig.appendChild(handlerInfo);
									}
								}
							}
						}
					}
				}
			}
		}

		TransformerFactory transformerFactory = TransformerFactory.newDefaultInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource domSource = new DOMSource(doc);
		StreamResult streamResult = new StreamResult(new File(debugInfoPathname));
		transformer.transform(domSource, streamResult);
		return new Status(IStatus.INFO, Activator.getDefault().getPluginID(), "Executed -debugInfo");
	}

	public boolean performUpdate() throws IOException {
		return getBooleanOption(UPDATE_OPTION);
	}

	/**
	 * Skips lines that are blank after trimming, but adds the others untrimmed as single
	 * arguments. So a line "-build Debug" becomes one argument containing a space, not an option
	 * and its value.
	 */
	private static void readArgsFromResponseFile(ArrayList<String> argList, File responseFile) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(responseFile), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					argList.add(line);
				}
			}
		}
	}

	/**
	 * Runs a full build and then a refresh on each open project. It returns the flag itself, so
	 * the step counts as work even when no project is open. A CoreException propagates and is
	 * counted as one error by executeCommands.
	 */
	public boolean refreshProjects(boolean isRefresh) throws CoreException {
		if (isRefresh) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject project : projects) {
				if (project.isOpen()) {
					project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				}
			}
		}
		return isRefresh;
	}

	/**
	 * Writes one line per entry. An entry with no project counts as an error; a project with an
	 * ERROR-level problem marker anywhere in its tree also counts. For example, one failed import
	 * plus one project with compile errors gives 2, which is written in the summary line and
	 * returned.
	 */
	private static int reportStatus(PrintWriter writer, ArrayList<ImportStatus> imported) {
		int totalErrors = 0;
		for (ImportStatus status : imported) {
			IProject project = status.getProject();
			if (project == null) {
				totalErrors++;
				writer.println(String.format(Messages.getString("BatchImport.7"), status.toString()));
			} else {
				try {
					int severity = project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
					if (severity == IMarker.SEVERITY_ERROR) {
						++totalErrors;
					}
					writer.println(String.format(Messages.getString("BatchImport.8"), project.getName(), mapSeverity(severity)));
				} catch (CoreException e) {
					Activator.getDefault().log(e);
				}
			}
		}

		if (totalErrors == 0) {
			writer.println(Messages.getString("BatchImport.9"));
		} else {
			writer.println(String.format(Messages.getString("BatchImport.10"), totalErrors));
		}
		return totalErrors;
	}

	/**
	 * Opens the wizard modally on the UI thread through syncExec, so the caller blocks until the
	 * dialog closes. The result goes out through a one-element array because the anonymous
	 * Runnable cannot assign a local variable.
	 */
	protected int runWizard(final IWizard wizard) {
		final int[] results = new int[1];
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = Reporter.getShell();
				WizardDialog wizDialog = new WizardDialog(shell, wizard);
				wizDialog.create();

				// Sets custom wizard default size
				Point defaultSize = wizDialog.getShell().getSize();
				// Each dimension becomes at least the minimum, so a default of 400x600 becomes
				// 470x600.
				int width = Math.max(SIZING_WIZARD_WIDTH, defaultSize.x);
				int height = Math.max(SIZING_WIZARD_HEIGHT, defaultSize.y);
				wizDialog.getShell().setSize(width, height);

				results[0] = wizDialog.open();
			}
		});
		return results[0];
	}

	/**
	 * Sets every managed project's default configuration to buildConfig, turns off parallel
	 * building in all its configurations and saves the description. It then builds the whole
	 * workspace on the calling thread and waits for the manual and auto build job families.
	 * Afterwards it restores each project's previous default configuration. Parallel building
	 * stays off afterwards. An exception from the build skips the restore loop and returns false.
	 */
	private static boolean syncBuildProject(String buildConfig, int buildType) {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projects = ws.getRoot().getProjects();
		final String[] defConfig = new String[(projects == null) ? 0 : projects.length];
		if (projects != null) {
			for (int i = 0; i < projects.length; ++i) {
				IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(projects[i]);
				if (info != null) {
					// The previous default is recorded before switching; projects without build
					// info keep a null entry and are skipped when restoring.
					defConfig[i] = info.getConfigurationName();
					info.setDefaultConfiguration(buildConfig);
					try {
						ArrayList<IConfiguration> list = new ArrayList<IConfiguration>();
						ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(projects[i]);
						if (projectDescription != null) {
							ICConfigurationDescription[] cfgDesc = projectDescription.getConfigurations();
							for (ICConfigurationDescription element : cfgDesc) {
								IConfiguration config = ManagedBuildManager.getConfigurationForDescription(element);
								list.add(config);
							}
						}
						for (IConfiguration cfg : list) {
							cfg.getBuilder().setParallelBuildOn(false);
						}
						CoreModel.getDefault().setProjectDescription(projects[i], projectDescription);
					} catch (Exception ex) {
						Reporter.log(ex);
					}
				}
			}
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				IJobManager jobManager = Job.getJobManager();
				try {
					ResourcesPlugin.getWorkspace().build(buildType, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
				// After cancellation, the job-family joins are skipped and the method goes
				// straight to the restore step.
				if (!monitor.isCanceled()) {
					try {
						jobManager.join(ResourcesPlugin.FAMILY_MANUAL_BUILD, monitor);
						jobManager.join(ResourcesPlugin.FAMILY_AUTO_BUILD, monitor);
					} catch (InterruptedException e) {
						Activator.getDefault().log(e);
					}
				}
			}

		};
		try {
			runnable.run(new NullProgressMonitor()); // already in a background job
			if (projects != null) {
				for (int i = 0; i < projects.length; ++i) {
					if (defConfig[i] != null) {
						IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(projects[i]);
						info.setDefaultConfiguration(defConfig[i]);
					}
				}
			}
			return true;

		} catch (Exception e) {
			Activator.getDefault().log(e);
		}
		return false;
	}

	/**
	 * Keys must equal the -probe value exactly, since HashMap lookup is case-sensitive.
	 */
	private static final Map<String, String>	SHORTCUT_COMMANDS	= new HashMap<String, String>();
	/**
	 * Maps an action option to the shortcut command's parameter value; only the erase and program
	 * options have entries.
	 */
	private static final Map<String, String>	ACTIONS		= new HashMap<String, String>();
	static {
		SHORTCUT_COMMANDS.put("LinkServer", "com.nxp.mcuxpresso.core.debug.linkserver.ui.CRTCApplicationLaunchShortcut");
		SHORTCUT_COMMANDS.put("PEMicro", "com.nxp.mcuxpresso.core.debug.support.pe.launches.PELaunchConfigShortcut");
		SHORTCUT_COMMANDS.put("JLink", "com.nxp.mcuxpresso.core.debug.support.segger.launches.JLinkLaunchShortcut");
		ACTIONS.put("-flashMassErase", "erase");
		ACTIONS.put("-flashProgram", "program");
	}

	/**
	 * Each '%' in a macro value becomes a literal '$' (the "\\$" replacement is the escaped
	 * dollar) before Utils.replaceVariables expands the value against options, here only
	 * OPT_COUNT. Keys are copied unchanged. A null value would fail before expansion, since
	 * getValue() is used directly.
	 */
	private static KeyValuePair[] updateMacros(KeyValuePair[] macros, KeyValuePair[] options) {
		KeyValuePair[] optMacros = new KeyValuePair[macros.length];
		for (int m = 0; m < macros.length; m++) {
			String value = macros[m].getValue().replaceAll("%", "\\$"); ///$NON-NLS-1$ //$NON-NLS-2$
			optMacros[m] = new KeyValuePair(macros[m].getKey(), Utils.replaceVariables(value, options, true));
		}
		return optMacros;
	}

	/**
	 * Checks only in wizard mode. It adds a failed ImportStatus when PARAM_vendor or PARAM_chip is
	 * missing, or when the part-support lookup finds no match. It returns true only if this call
	 * added nothing, so entries already in the list do not affect the result.
	 */
	public boolean validateChipVendor(KeyValuePair[] params, ImportDetails settings, boolean isWizard, ArrayList<ImportStatus> imported) {
		int sizeBefore = imported.size();
		if (isWizard) {
			KeyValuePair vendor = KeyValuePair.findKey(params, "PARAM_vendor");
			KeyValuePair chip = KeyValuePair.findKey(params, "PARAM_chip");
			ImportStatus importStatus;
			if ((vendor != null) && (chip != null)) {
				ChipVendorDatabase chipVendor = PartSupportConfiguration.getInstance().findChipVendor(vendor.getValue(), chip.getValue(), ChipVendorDatabase.class);
				if (chipVendor == null) {
					importStatus = new ImportStatus(settings.getSettingsFile().getAbsolutePath());
					importStatus.setMsg(String.format("Unable to find MCU %s %s", vendor.getValue(), chip.getValue()));
					imported.add(importStatus);
				}
			} else {
				importStatus = new ImportStatus(settings.getSettingsFile().getAbsolutePath());
				importStatus.setMsg(String.format("%s or %s not configured", "PARAM_vendor", "PARAM_chip"));
				imported.add(importStatus);
			}
		}
		if (imported.size() == sizeBefore)
			return true;
		return false;
	}

	/**
	 * True when any of the debug, mass-erase or program options is present; an IOException while
	 * reading the arguments is logged and gives false.
	 */
	public boolean isGUIDebug() {
		try {
			if ((getOption(DEBUG_PROJECT_OPTION) != null) || (getOption(FLASH_MASS_ERASE_OPTION) != null) || (getOption(FLASH_PROGRAM_OPTION) != null)) {
				return true;
			}
		} catch (IOException e) {
			Reporter.log(e);
		}
		return false;
	}
}
