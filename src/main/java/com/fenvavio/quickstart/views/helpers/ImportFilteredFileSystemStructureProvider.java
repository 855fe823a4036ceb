package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

/**
 * File system import structure that filters folder children with include and exclude regexes and
 * can rewrite file contents through greps.
 */
public class ImportFilteredFileSystemStructureProvider implements
        IImportStructureProvider {

    /**
     * Use the file or path name for comparison.
     */
    public static String OPTION_FILENAME_COMPARE = "file"; //$NON-NLS-1$
    public static String OPTION_PATHNAME_COMPARE = "path"; //$NON-NLS-1$
    
    private static final int UNKNOWN_COMPARE = 0;
    private static final int FILENAME_COMPARE = 1;
    private static final int PATHNAME_COMPARE = 2;

    private final boolean recursive;
    private ImportGrep[] importGreps;
    /**
     * Both arrays must be non-null. An empty array disables that filter.
     */
    private final ImportOptionValue[] includes;
    private final ImportOptionValue[] excludes;

    /**
     * Creates a new instance for an import using given regex patterns and contents.
     * @param importGreps greps to use or <code>null</code> if not used.
     * @param includes patterns of files to include.
     * @param excludes patterns of files to exclude.
     * @param recursive <code>true</code> indicates recursive, else <code>false</code>.
     */
    public ImportFilteredFileSystemStructureProvider(ImportGrep[] importGreps, ImportOptionValue[] includes, ImportOptionValue[] excludes, boolean recursive) {
        this.includes = includes;
        this.excludes = excludes;
        this.recursive = recursive;
        // A null grep array is normalised to an empty one so getContents can iterate without a
        // null check.
        if (importGreps == null) {
            this.importGreps  = new ImportGrep[0];
        }
        else {
            this.importGreps = importGreps;
        }
    }

    /**
     * Returns whether the given file should be imported.
     */
    private boolean fileShouldBeImported(File file) {
        boolean answer = true;

        // Includes are checked only for files, so a folder is kept for descent even when no
        // include matches its name. Excludes apply to folders too, so an excluded folder drops
        // everything beneath it.
        if (includes.length > 0 && !file.isDirectory()) {
            answer &= matches(includes, file);
        }

        if (excludes.length > 0) {
            answer &= !matches(excludes, file);
        }

        return answer;
    }

    /**
     * Get the list of children in a folder.
     * @param element root element.
     * @return list of children.
     */
    @Override
    public List<File> getChildren(Object element) {
        final File folder = (File) element;
        // list() returns null when the element is not a directory or cannot be read. That case
        // yields an empty list.
        final String[] children = folder.list();
        final List<File> result;
        
        if (children != null) {
            int childrenLength = children.length;
            result = new ArrayList<File>(childrenLength);
            
            for (int i = 0; i < childrenLength; i++) {
                File childFile = new File(folder, children[i]);
                // When not recursive, subfolders are never returned.
                if (recursive || !(childFile.isDirectory())) {
                    if (fileShouldBeImported(childFile)) {
                        Activator.getDefault().trace("Importing:" + childFile.getAbsolutePath()); //$NON-NLS-1$
                        result.add(childFile);
                    }
                    else {
                        Activator.getDefault().trace("Discarding:" + childFile.getAbsolutePath()); //$NON-NLS-1$
                    }

                }
            }       
        }
        else {
            result = new ArrayList<File>(0);
        }
        return result;
    }

    /**
     * With no option the file name is compared. Option names ignore case. An unrecognised option
     * gives UNKNOWN_COMPARE, and matches() then skips that pattern.
     */
    private static int getCompareType(ImportOptionValue opt) {
        int result = UNKNOWN_COMPARE;
        if (opt.getOption() == null) {
            // default is to use option match.
            result = FILENAME_COMPARE;
        }
        else if (OPTION_FILENAME_COMPARE.equalsIgnoreCase(opt.getOption())) {
            result = FILENAME_COMPARE;
        }
        else if (OPTION_PATHNAME_COMPARE.equalsIgnoreCase(opt.getOption())) {
            result = PATHNAME_COMPARE;
        }
        return result;
    }

    @Override
    public InputStream getContents(Object element) {
        try {
            final ArrayList<ImportGrep> greps = new ArrayList<ImportGrep>();
            final File file = (File) element;
            // A grep with no file pattern applies to every file. Otherwise the whole file name
            // must match, so "c.*" matches "config" but not "a.conf".
            for (final ImportGrep importGrep : importGreps) {
                if (importGrep.filePattern == null) {
                    greps.add(importGrep);
                }
                else if (file.getName().matches(importGrep.filePattern)) {
                    greps.add(importGrep);
                }
            }
            if (greps.size() > 0) {
                return new PatternedFilterInputStream(file, greps.toArray(new ImportGrep[greps.size()]));
            }
            else {
                return new FileInputStream(file);
            }
        }
        catch (IOException e) {
            // Callers receive null when the file cannot be opened.
            Reporter.log(Activator.getDefault().getPluginID(),e.getLocalizedMessage(),e);
            // The interface method does not declare checked exceptions, so null is returned.
            return null;
        }
    }

    @Override
    public String getFullPath(Object element) {
        return ((File) element).getPath();
    }

    @Override
    public String getLabel(Object element) {
        File file = (File) element;
        String name = file.getName();
        // getName is empty for a file system root, so the full path is shown instead.
        if (name.length() == 0)
            return file.getPath();
        return name;

    }

    @Override
    public boolean isFolder(Object element) {
        return ((File) element).isDirectory();
    }

    /**
     * Search the pattern for one that matches the <code>File</code> object, and return true.
     * If no pattern matches, the method will return false.
     * @param pattern the options to test.
     * @param file file object to use
     * @return true if pattern matched.
     */
    private static boolean matches(ImportOptionValue[] pattern, File file) {
        for (ImportOptionValue element : pattern) {
            try {
                switch (getCompareType(element)) {
                case UNKNOWN_COMPARE:
                    break;
                case FILENAME_COMPARE:
                    if (file.getName().matches(element.getValue()))
                        return true;
                    break;
                case PATHNAME_COMPARE:
                    if (file.getAbsolutePath().matches(element.getValue()))
                        return true;
                    break;
                }
            } catch (PatternSyntaxException e) {
                // Log and continue with the next pattern.
                Activator.getDefault().log(e);
            }
        }
        return false;
    }
}
