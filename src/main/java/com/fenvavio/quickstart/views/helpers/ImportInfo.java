package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.RegexUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

/**
 * Import elements specify the contents and structure of the quickstart package.
 * 
 */
public class ImportInfo implements IOverwriteQuery {

	private static final String PROJECT_ROOT_DIR = "."; //$NON-NLS-1$
	private static final String IMPORT_PROBLEMS_MSG = DataTransferMessages.FileImport_importProblems;

	public static final String ELEMENT_IMPORT = "import"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_SOURCE = "src"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_DESTINATION = "dest"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_INCLUDE = "include"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_EXCLUDE = "exclude"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_COPY = "copy"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_RUN = "run"; //$NON-NLS-1$
	private static final String ATTR_IMPORT_OPTIONS = "option"; //$NON-NLS-1$
	private static final String ATTR_INCLUDE_RENAME = "rename";
	// Options attribute values
	private static final String OPTIONS_VALUE_RECURSE = "recurse"; //$NON-NLS-1$
	private static final String OPTIONS_VALUE_NORECURSE = "norecurse"; //$NON-NLS-1$
	private static final String OPTIONS_VALUE_NO_REGEX = "no_regex"; //$NON-NLS-1$
	private static final String OPTION_VALUE_NOSOURCEFOLDER = "nosourcefolder"; //$NON-NLS-1$
	private static final String OPTION_VALUE_SOURCEFOLDER = "sourcefolder"; //$NON-NLS-1$

	/** Pattern replacements applied to imported files. */
	private final ImportGrep importGrep[];
	private final String src;
	private IPath destPath;
	private final ImportOptionValue runs[];
	/** Regex for file inclusion. */
	private ImportOptionValue includes[];
	/** Regex for file exclusion. */
	private ImportOptionValue excludes[];
	/** Files and directories to copy. */
	private final ImportOptionValue copies[];

	/**
	 * Get an array of ImportInfo elements for each import element/string from
	 * the supplied settings tree.
	 * 
	 * @param settings
	 * @param fileTypes
	 * @return
	 */
	public static ImportInfo[] getImportInfo(Object[] settings, ImportOptionValue fileTypes[]) {
		// Parse the .quickstart xml description
		// Get list of components.
		ArrayList<ImportInfo> list = new ArrayList<>();
		// Only enabled ImportDetailsElement matches produce an entry; other matches of the
		// "import" type are skipped, so the result may be empty but is never null.
		for (Object element : AbstractXMLElement.findType(settings, ELEMENT_IMPORT)) {
			// Make sure we got an import
			if (element instanceof ImportDetailsElement) {
				ImportDetailsElement importElement = (ImportDetailsElement) element;
				// is it enabled for the current platform
				if (importElement.isEnabled()) {
					// with the settings and import statement, get the element info. 
					list.add(new ImportInfo(importElement, fileTypes));
				}
			}
		}
		ImportInfo[] infos = new ImportInfo[list.size()];
		list.toArray(infos);
		return infos;
	}

	/** True if subdirectories of the source should be created. */
	private boolean recursive = true;
	/** Flagged true if this is to be added as a source folder. */
	private boolean createAsSourceFolder = true;
	private final boolean fileRegex = true;

	/**
	 * Initialize from import element.
	 * 
	 * @param element
	 *            Element containing configuration properties and details.
	 * @param extension
	 *            File types.
	 */
	public ImportInfo(ImportDetailsElement element, ImportOptionValue[] extension) {
		// Pick the source
		src = element.getProperty(ATTR_IMPORT_SOURCE);

		// Handle destination (if present)
		String dest = element.getProperty(ATTR_IMPORT_DESTINATION);
		if (dest != null) {
			destPath = new Path(dest);
		}

		// Get the options
		boolean processRegex = true;
		// Options are a comma-separated list with each entry trimmed; unknown entries are ignored,
		// and when a value and its opposite both appear the later one wins, e.g. "norecurse,
		// recurse" leaves recursion on.
		String options = element.getProperty(ATTR_IMPORT_OPTIONS);
		if (options != null) {
			String[] optionList = options.split(","); //$NON-NLS-1$
			for (String rawOpt : optionList) {
				String opt = rawOpt.trim();

				// Override this and all subfolders from this point down
				// Setting recurse true or false.
				if (OPTIONS_VALUE_NORECURSE.equals(opt)) {
					recursive = false;
				} else if (OPTIONS_VALUE_RECURSE.equals(opt)) {
					recursive = true;
				} else if (OPTIONS_VALUE_NO_REGEX.equals(opt)) {
					// If this is not set we will look to see if it is a regex and convert it.
					processRegex = false;
				} else if (OPTION_VALUE_NOSOURCEFOLDER.equals(opt)) {
					createAsSourceFolder = false;
				} else if (OPTION_VALUE_SOURCEFOLDER.equals(opt)) {
					createAsSourceFolder = true;
				}
			}
		}

		//
		// Get optional copy, run, include, and exclude children
		//

		// Pick up copy spec
		copies = element.getValues(ATTR_IMPORT_COPY);

		// Pick up run spec
		runs = element.getValues(ATTR_IMPORT_RUN);

		includes = element.getValues(ATTR_IMPORT_INCLUDE);
		// Now process and configure including wildcards
		if (processRegex) {
			// Wildcard conversion runs before the default below is applied, so the implicit ".*"
			// is used as a regex exactly as written.
			includes = processRegex(includes, true);
		}
		// Default implicit include .* if no "include" attributes are provided in the import
		if ((includes == null) || (includes.length == 0)) {
			// With no include given, every file name is accepted.
			includes = new ImportOptionValue[] { new ImportOptionValue(".*") }; //$NON-NLS-1$
		}

		// Pick up exclusion spec
		excludes = element.getValues(ATTR_IMPORT_EXCLUDE);
		// Now process and configure the excluded wildcards.
		if (processRegex) {
			excludes = processRegex(excludes, true);
		}

		// These replacements are handed to the file system provider and applied to the contents of
		// imported files.
		importGrep = ImportGrep.buildGreps(element);
	}

	private static boolean executeImportOperation(Shell shell, ImportOperation op, IProject project, IProgressMonitor monitor) {
		// Parent folders of the source are not recreated under the container, and existing
		// resources are overwritten without a prompt.
		initializeOperation(op);
		// Run import operation
		try {
			// Runs the operation forked under the given monitor; any failure is logged or reported
			// and turned into false rather than thrown.
			ModalContext.run(op, true, monitor, Reporter.getDisplay());
		} catch (InterruptedException e) {
			Activator.getDefault().log(e);
			return false;
		} catch (InvocationTargetException e) {
			Activator.getDefault().reportException(e);
			return false;
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
			return false;
		}

		// A finished operation can still carry a non-OK status; it is shown in a dialog unless
		// SafeRunnable ignores errors, then only logged, and false is returned either way.
		IStatus status = op.getStatus();
		if (!status.isOK()) {
			if (!SafeRunnable.getIgnoreErrors()) {
				ErrorDialog.openError(shell, IMPORT_PROBLEMS_MSG, null, status);
			} else {
				Reporter.log(IMPORT_PROBLEMS_MSG + " \"" + status.getMessage() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return false;
		}
		return true;
	}

	/**
	 * @return the copies
	 */
	private ImportOptionValue[] getCopies() {
		return copies;
	}

	/**
	 * @return the destPath
	 */
	private IPath getDestPath() {
		return destPath;
	}

	/**
	 * @return the excludes
	 */
	private ImportOptionValue[] getExcludes() {
		return excludes;
	}

	/**
	 * @return the includes
	 */
	private ImportOptionValue[] getIncludes() {
		return includes;
	}

	/**
	 * @return the runs
	 */
	private ImportOptionValue[] getRuns() {
		return runs;
	}

	/**
	 * @return the src
	 */
	private String getSrc() {
		return src;
	}

	public boolean importFiles(Shell shell, ImportDetails settings, IProject project, ArrayList<String> sourceFolders, IProgressMonitor monitor) {
		try {
			// A relative src is resolved against the directory holding the settings file, then
			// made canonical so the import root has no "." or ".." segments.
			IPath srcPath = new Path(getSrc());
			File srcDir;
			if (srcPath.isAbsolute()) {
				srcDir = srcPath.toFile();
			} else {
				srcDir = new File(settings.getSettingsFile().getParentFile(), srcPath.toPortableString());
			}
			srcDir = srcDir.getCanonicalFile();

			//Create array of files/directories to import
			ArrayList<File> dirList = new ArrayList<File>();

			// Each copy entry names a file or directory relative to the source directory; with
			// none, the whole source directory is imported.
			for (ImportOptionValue copyOption : getCopies()) {
				File dest = new File(srcDir, copyOption.getValue());
				dirList.add(dest);
			}
			if (dirList.isEmpty()) {
				dirList.add(new File(srcDir, "."));
			}
			
			IPath targetPath = getDestPath();

			// Now import the resources
			boolean imported = importResources(shell, project, srcDir, targetPath, dirList, getRuns(), getIncludes(), getExcludes(), monitor);

			// The destination is recorded as a source folder only when one was given and
			// sourcefolder is in effect, and this happens even if the import returned false.
			if (createAsSourceFolder && (targetPath != null)) {
				sourceFolders.add(targetPath.toPortableString());
			}
			return imported;
		} catch (IOException e) {
			// IO failures such as canonicalising the source path are only traced, other failures
			// are reported; both end in false.
			Activator.getDefault().trace(e);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return false;
	}

	/**
	 * Import
	 * 
	 * @param shell
	 * @param project
	 *            Project to put resources.
	 * @param srcDir
	 *            Source directory to import from.
	 * @param dstPath
	 *            destination.
	 * @param fileSystemObjects
	 *            Elements to import.
	 * @param runsArr
	 *            Commands to run before importing.
	 * @param includesArr
	 * @param excludesArr
	 * @param monitor
	 * @throws Exception
	 */
	private boolean importResources(Shell shell, IProject project, File srcDir, IPath dstPath, List<File> fileSystemObjects, ImportOptionValue[] runsArr,
			ImportOptionValue[] includesArr, ImportOptionValue[] excludesArr, IProgressMonitor monitor) throws Exception {
		// A missing, empty or "." destination maps to the project root, anything else to a folder
		// of that path in the project.
		IPath container = null;
		// If destination empty use project root.
		if ((dstPath == null) || dstPath.isEmpty() || dstPath.equals(new Path(PROJECT_ROOT_DIR))) {
			container = project.getFullPath();
		} else {
			container = project.getFolder(dstPath).getFullPath();
		}

		// Check for non-existent source
		if (!srcDir.exists()) {
			// Checked before any run command, so commands never execute against a missing source
			// directory.
			throw new Exception("Source directory does not exist: " + srcDir.getAbsolutePath()); //$NON-NLS-1$
		}

		//run run command
		if (runsArr != null) {
			// Commands run in order, each in its option directory or else the source directory;
			// the first non-zero exit code aborts the import with the command, code and output in
			// the message.
			for (ImportOptionValue runValue : runsArr) {
				File cd = null;
				// Run in the given directory, or the source directory if none
				String dir = runValue.getOption();
				if (dir != null) {
					cd = new File(dir);
				} else {
					cd = srcDir;
				}
				RunCommand run = new RunCommand(false, cd, true);
				String result = run.run(runValue.getValue());
				int rc = run.getExitCode();
				if (rc != 0) {
					throw new Exception(String.format("%s exit code=%d (%s)", runValue.getValue(), rc, result)); //$NON-NLS-1$
				}
			}
		}

		// iterate files
		ImportFilteredFileSystemStructureProvider fsProvider = new ImportFilteredFileSystemStructureProvider(importGrep, includesArr, excludesArr, recursive);

		// Associate all files in the location with the destination project.
		ImportOperation operation = new ImportOperation(container, srcDir, fsProvider, this, fileSystemObjects);
		operation.setContext(shell);

		boolean executeResult = executeImportOperation(shell, operation, project, monitor);

		// Renaming happens after the import whether or not it succeeded, inside the destination
		// under the project's file system location.
		rename(includesArr, project.getLocation().append(dstPath).toFile());

		return executeResult;
	}

	/**
	 * Only the first rename child of each include is used. The include value is both the regex
	 * that must match the whole file name and the pattern replaced in it, e.g. include
	 * "readme\\.txt" with rename "README" gives "README". The new file stays in the same
	 * directory.
	 */
	private static void rename(ImportOptionValue[] includes, File src) {
		for (ImportOptionValue importOptionValue : includes) {
			String[] renames = importOptionValue.getChildValues(ATTR_INCLUDE_RENAME);
			if (renames.length > 0) {
				String basename = importOptionValue.getValue();
				String rename = renames[0];
				if ((rename != null) && !rename.isEmpty()) {
					File baseFile = findMatchingFile(src, basename);
					if ((baseFile != null) && baseFile.exists()) {
						String newName = baseFile.getName().replaceAll(basename, rename);
						File renameFile = new File(src, newName);
						if (baseFile.renameTo(renameFile)) {
							Activator.getDefault().trace(String.format("%s renamed to %s", baseFile.getAbsolutePath(), renameFile.getAbsolutePath())); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a file only when exactly one entry of dir matches the regex against its whole name;
	 * no match, several matches or an unlistable dir give null.
	 */
	private static File findMatchingFile(File dir, final String filename) {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File directory, String name) {
				return name.matches(filename);
			}

		};
		File[] dirFiles = dir.listFiles(filter);
		if ((dirFiles != null) && (dirFiles.length == 1)) {
			return dirFiles[0];
		}
		return null;
	}

	private static void initializeOperation(ImportOperation op) {
		op.setCreateContainerStructure(false);
		op.setOverwriteResources(true);
	}

	/**
	 * Convert a regex list to a processed regex list (with wildcards converted
	 * to Java equivalence).
	 * 
	 * @param regex
	 *            Values to convert.
	 * @param fileRegex
	 * @return
	 */
	private static ImportOptionValue[] processRegex(ImportOptionValue[] regex, boolean fileRegex) {
		// The result keeps the length and order of the input, with each value passed through
		// wildcard conversion.
		ImportOptionValue[] newregex = new ImportOptionValue[regex.length];
		for (int i = 0; i < regex.length; i++) {
			newregex[i] = new ImportOptionValue(regex[i], RegexUtils.replaceWildcards(regex[i].getValue()));
		}
		return newregex;
	}

	/**
	 * Yes to All on Overwrite Query
	 * 
	 * @see IOverwriteQuery#queryOverwrite(String)
	 */
	@Override
	public String queryOverwrite(String pathString) {
		// Answers ALL for every path, so every existing file is overwritten without asking.
		return IOverwriteQuery.ALL;
	}
}
