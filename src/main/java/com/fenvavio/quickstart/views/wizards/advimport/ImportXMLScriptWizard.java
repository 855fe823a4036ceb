package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.wizlist.INXPWizardFactory;
import com.fenvavio.quickstart.views.wizards.wizlist.WizList;
import com.fenvavio.utils.analytics.Analytics;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressService;

/**
 * Wizard to handle workspace and project creation within eclipse from an XML script (stored in file).
 */
public class ImportXMLScriptWizard extends Wizard implements INewWizard {
    // our custom page to gather data from the user
    private ImportXMLProjectPage projectPage;
    private ImportXMLParamsPage paramsPage;
    private ImportTargetConfigPage tcPage;
    // the page that allows the user to select the import file
    private IImportXMLSelectionPage selectPage;
    // the singleton workbench application
    private IWorkbench workbench;
    // some project that the user selected when opening the wizard - not the one to be created
    private IProject selectedProject;
    private final boolean cppNature;

    // The script to process
    private URL scriptPath;
    protected String chip;
    protected String vendor;
    protected String title;
    protected String description;
    private final boolean hideTargetSelection;

    protected File wizardHome;
    private final WizList wizList;
    private final String nature;
    // List of projects that have been imported
    private final ArrayList<IProject> createdProjects = new ArrayList<IProject>();
    /**
     * Read once at construction. A preference change while the wizard is open is not seen.
     */
    private final boolean wizTemplateSupport = Activator.getDefault().getPreferenceStore().getBoolean("wizardTemplateSupport");
    private URL cachedScriptPath = null;
    /**
     * Starts empty so getParameters never returns null.
     */
    private Properties[] cachedParameters = new Properties[0];
    private ImportDetails cachedImportDetails = null;
    private String boardId;
    protected ChipVendor cv;

    /**
     * Constructor for the wizard
     *
     * @param title
     * @param description
     */
    public ImportXMLScriptWizard(String title, String description, boolean cppNature) {
        // With no script, vendor, chip or ChipVendor given, both the selection page and the target
        // page are shown.
        this(title, description, null, null, null, null, cppNature, false, null, null, null);
    }

    /**
     * Constructor for the wizard
     *
     * @param title
     * @param description
     * @param cv
     * @param scriptPath
     */
    private ImportXMLScriptWizard(String title, String description, String vendor, String chip, ChipVendor cv, String boardId, boolean cppNature, boolean hideTargetSelection, URL scriptPath,
            WizList wizList, String nature) {
        super();
        this.title = title;
        this.description = description;
        this.vendor = vendor;
        this.chip = chip;
        this.cppNature = cppNature;
        this.scriptPath = scriptPath;
        this.hideTargetSelection = hideTargetSelection;
        this.wizardHome = Utils.getWizardHome().toFile();
        this.wizList = wizList;
        this.nature = nature;
        this.boardId = boardId;
        this.cv = cv;
        // The active window is captured at construction. If there was none, showMain never opens
        // an editor.
        this.window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Constructor for the wizard, with the project decided.
     *
     * @param title
     * @param description
     * @param cv
     * @param scriptPath
     */
    public ImportXMLScriptWizard(String title, String description, String vendor, String chip, ChipVendor cv, String boardId, boolean hideTargetSelection, URL scriptPath) {
        // A preset script skips the selection page. hideTargetSelection or a non-null cv skips the
        // target page.
        this(title, description, vendor, chip, cv, boardId, false, hideTargetSelection, scriptPath, null, null);
    }

    /**
     * Constructor for the wizard, with the project decided.
     *
     * @param title
     * @param description
     * @param cv
     * @param boardId
     * @param cppNature
     * @param wizList
     * @param nature
     */
    public ImportXMLScriptWizard(String title, String description, String vendor, String chip, ChipVendor cv, String boardId, boolean cppNature, WizList wizList, String nature) {
        // No script is preset, so the selection page lists scripts using wizList and nature.
        this(title, description, vendor, chip, cv, boardId, cppNature, false, null, wizList, nature);
    }

    /**
     * Adding the page to the wizard.
     */
    public void addPages() {
        // The selection page is only needed when no script was given to the constructor.
        if (scriptPath == null) {
            selectPage = getSelectionPage();
            addPage(selectPage);
        }

        projectPage = new ImportXMLProjectPage(title, description);

        addPage(projectPage);

        paramsPage = new ImportXMLParamsPage(title, description);

        // The target page appears only when the caller supplied no ChipVendor and did not ask to
        // hide it. paramsPage is created first because the target page needs a reference to it. It
        // is added last, so the order is project, target, parameters.
        if (!hideTargetSelection && cv == null) {
            tcPage = new ImportTargetConfigPage(title, vendor, chip, paramsPage);
            addPage(tcPage);
        }

        addPage(paramsPage);
    }

    /**
     * Build an array of KeyValuePair for use in macro replacement.
     *
     * @param parameters
     *            array of Properties (probably read from an XML file).
     * @return array of KeyValuePair.
     */
    private KeyValuePair[] buildParameters(Properties[] parameters) {

        // This overwrites the vendor and chip fields, which checkCachedTarget later compares
        // against.
        if (tcPage != null) {
            vendor = tcPage.getChip().getVendor();
            chip = tcPage.getChip().getChip();
        } else {
            if (chip != null) {
                vendor = cv.getVendor();
                chip = cv.getChip();
            } else {
                // Empty strings are not null, so PARAM_vendor and PARAM_chip are still added, with
                // empty values.
                vendor = "";
                chip = "";

            }
        }

        String projectName = projectPage.getProjectName();
        // getImportDetails builds parameters before a name is typed. "?" keeps the PARAM_project
        // value non-null.
        if (projectName == null) {
            projectName = "?";
        }
        return buildParameters(parameters, projectName, scriptPath, vendor, chip);
    }

    /**
     * Build an array of KeyValuePair for use in macro replacement.
     *
     * @param projectName
     * @param scriptPath
     * @return array of KeyValuePair.
     */
    public static KeyValuePair[] buildParameters(String projectName, URL scriptPath) {
        return buildParameters(null, null, projectName, scriptPath, null, null);
    }

    /**
     * Build an array of KeyValuePair for use in macro replacement.
     *
     * @param macros
     *            array of KeyValuePair provided by the calling code
     * @param projectName
     * @param scriptPath
     * @return array of KeyValuePair.
     */
    public static KeyValuePair[] buildParameters(KeyValuePair[] macros, String projectName, URL scriptPath) {
        return buildParameters(null, macros, projectName, scriptPath, null, null);
    }

    /**
     * Build an array of KeyValuePair for use in macro replacement.
     *
     * @param parameters
     * @param projectName
     * @param scriptPath
     * @param vendor
     * @param chip
     * @return array of KeyValuePair.
     */
    public static KeyValuePair[] buildParameters(Properties[] parameters, String projectName, URL scriptPath, String vendor, String chip) {
        return buildParameters(parameters, null, projectName, scriptPath, vendor, chip);
    }

    /**
     * Build an array of KeyValuePair for use in macro replacement.
     *
     * @param parameters
     *            array of Properties (probably read from an XML file).
     * @param macros
     *            array of KeyValuePair provided by the calling code.
     * @param projectName
     * @param scriptPath
     * @param vendor
     * @param chip
     * @return array of KeyValuePair.
     */
    public static KeyValuePair[] buildParameters(Properties[] parameters, KeyValuePair[] macros, String projectName, URL scriptPath, String vendor, String chip) {
        String scriptDir = "";
        String scriptBase = "";
        if (scriptPath != null) {
            // Example: a script URL path of "/wiz/lib/blinky.xml" gives scriptBase "blinky" and
            // scriptDir "/wiz/lib".
            scriptBase = new Path(scriptPath.getPath()).removeFileExtension().lastSegment();
            // We need to pass in the path with forward slashes to avoid escape sequences
            scriptDir = new Path(scriptPath.getPath()).removeLastSegments(1).toPortableString();
        }
        IPath home = Utils.getIDEHome();
        IPath wizHome = Utils.getWizardHome();
        // build a list of parameters to be used to replace macros in the
        // Content and Copy sections (e.g.,
        // ${Param_project} becomes user-selected project name.
        ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>(); // parameters used for substitutions while constructing the projects
        // Caller macros go first. PARAM_vendor and PARAM_chip are added only when the caller's
        // macros do not already define them.
        if (macros != null) {
            params.addAll(Arrays.asList(macros));
        }
        params.add(new KeyValuePair("INSTALL_HOME", home.toPortableString()));
        params.add(new KeyValuePair("WIZARD_HOME", wizHome.toPortableString()));
        params.add(new KeyValuePair("PARAM_script_dir", scriptDir));
        params.add(new KeyValuePair("PARAM_project", projectName));
        params.add(new KeyValuePair("PARAM_script", scriptBase));
        params.add(new KeyValuePair("PARAM_year", getDate("yyyy")));
        params.add(new KeyValuePair("PARAM_date", getDate("yyyy/MM/dd")));

        // Macro reference to the project root, left for later substitution
        params.add(new KeyValuePair("PARAM_project_root", String.format("${%s}", "__PROJECT_ROOT__")));
        // These let script text produce a literal "${" or "}" through macros.
        params.add(new KeyValuePair("MacroStart", "${")); // marks the start of a macro
        params.add(new KeyValuePair("MacroEnd", "}")); // marks the end of a macro
        if (parameters != null) {
            for (Properties curParameter : parameters) {
                String name = curParameter.getProperty("name");
                if (name != null) {
                    String value = getParamValue(curParameter);
                    params.add(new KeyValuePair(name, value));
                }
            }
        }
        if (vendor != null) {
            KeyValuePair vendorPair = KeyValuePair.findKey(macros, "PARAM_vendor");
            if (vendorPair == null) {
                params.add(new KeyValuePair("PARAM_vendor", vendor));
            }
        }
        if (chip != null) {
            KeyValuePair chipPair = KeyValuePair.findKey(macros, "PARAM_chip");
            if (chipPair == null) {
                params.add(new KeyValuePair("PARAM_chip", chip));
            }
        }
        return params.toArray(new KeyValuePair[params.size()]);
    }

    private static String getParamValue(Properties curParameter) {
        String initialValue = curParameter.getProperty("initialvalue");
        String value = curParameter.getProperty("value");

        if (value != null) {
            String type = curParameter.getProperty("type");

            if ("combo".equalsIgnoreCase(type)) {
                // A combo's value holds the comma-separated choices. Given "a,b,c", an
                // initialvalue of "b" gives "b", while "z" or none gives "a". Choices are not
                // trimmed, so "a, b" never matches "b". An empty value splits to one empty choice
                // and yields "". A value of only commas splits to zero choices and yields
                // initialvalue, or "".
                String[] vals = value.split(",");

                if (vals.length == 1) {
                    value = vals[0];
                } else {
                    if (vals.length == 0) {
                        value = initialValue == null ? "" : initialValue;
                    } else {
                        if ((initialValue != null) && (Arrays.asList(vals).contains(initialValue))) {
                            value = initialValue;
                        } else {
                            value = vals[0];
                        }
                    }
                }
            }
        } else {
            // Without a value the initial value is used, which may be null.
            value = initialValue;
        }
        return value;
    }

    private static String getDate(String format) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. It uses
        // the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date date = new Date(); // Now
        return dateFormat.format(date);
    }

    /**
     * Runs the script with the parameters gathered from the pages, merged with the script's own parameters, and
     * imports the resulting project or workspace.
     *
     * @param workbench
     * @param monitor
     *            the Eclipse progress monitor handle
     */
    private void doFinishInUIThread(IWorkbench workbench, IProgressMonitor monitor) {
        KeyValuePair[] scriptParameters = processParameters(buildParameters(paramsPage == null ? null : paramsPage.getParameters()));

        try {
            if (scriptPath != null) {
                File scriptFile = new File(scriptPath.toURI());
                ImportDetails settings = new ImportDetails(scriptFile, scriptFile.getAbsolutePath(), scriptParameters);
                // The script is run with the page values, and then its own declared parameters are
                // rebuilt into pairs. This gives every key the script knows about, including ones
                // the pages did not touch.
                KeyValuePair[] uiParamValues = processParameters(buildParameters(settings.getParameters()));

                // The result keeps exactly the keys of uiParamValues, in that order. Where a key
                // also appears in scriptParameters, the value gathered from the pages replaces it.
                // Keys found only in scriptParameters are dropped.
                scriptParameters = mergeParameters(uiParamValues, scriptParameters);

                settings = new ImportDetails(scriptFile, scriptFile.getAbsolutePath(), scriptParameters);

                if (settings != null) {
                    settings.setSilent(true);

                    if (settings.isProject()){
                        ImportXMLProject importXMLProject = new ImportXMLProject(getWindowTitle(), workbench, settings.getSilent());
                        importXMLProject.setBoardId(boardId);
                        Analytics.actionLPCWizard(boardId, settings.getPackage(), getLibrary(settings), getHosting(settings), settings.isCplusplusNature(), getLPCOpenDevice(settings));
                        // A null location tells the import to use the default project location.
                        ImportStatus importStatus = importXMLProject.process(selectedProject, projectPage.useDefaults() ? null : projectPage.getLocationURI(), settings, monitor);
                        if (importStatus != null) {
                            createdProjects.add(importStatus.getProject());
                            showMain(importStatus.getProject(), importStatus.getProject().hasNature("org.eclipse.cdt.core.ccnature"));

                        }

                    } else if (settings.isWorkspace()) {
                        ArrayList<ImportStatus> importStatus = new ImportXMLWorkspace(getWindowTitle(), workbench, settings.getSilent()).process(settings, monitor);
                        for (ImportStatus projectStatus : importStatus) {
                            if (projectStatus != null) {
                                createdProjects.add(projectStatus.getProject());
                                showMain(projectStatus.getProject(), projectStatus.getProject().hasNature("org.eclipse.cdt.core.ccnature"));
                            }

                        }

                    } else {
                        // The script declared neither a project nor a workspace.
                        Reporter.showMessageBox(Messages.getString("ImportFromXMLWizard.0"), Messages.getString("ImportFromXMLWizard.1"), MessageDialog.INFORMATION);
                    }

                }
                settings = null;
            }
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
        }

    }

    private IWorkbenchWindow window;

    protected void showMain(final IProject project, final boolean isCpp) {
        // The editor is opened later on the UI thread, after the import runnable has returned.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (window != null) {
                    IWorkbenchPage page = window.getActivePage();
                    if (page != null) {
                        IFolder srcFolder = project.getFolder("src");
                        if (srcFolder != null && srcFolder.exists()) {
                            // Example: project "blinky" with the C++ nature opens src/blinky.cpp.
                            // Nothing opens if the folder or file is absent.
                            IFile file = srcFolder.getFile(project.getName() + (isCpp ? ".cpp" : ".c"));
                            if (file != null && file.exists()) {
                                try {
                                    IDE.openEditor(page, file);
                                } catch (Exception e) {
                                    Reporter.log(e);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a Lib_Hosting parameter whose value is exactly "semihost".
     */
    private Boolean getHosting(ImportDetails settings) {
        if (settings.getParameters() == null) {
            return false;
        }
        for (Properties param : settings.getParameters()) {
            String value = getValue(param, "Lib_Hosting");
            if (value != null) {
                if ("semihost".equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getValue(Properties param, String name) {
        String paramName = param.getProperty("name");
        if (name.equals(paramName)) {
            return param.getProperty("value");
        }
        return null;
    }

    /**
     * Returns the value of the first LPCOpen_ChipLib_Proj parameter, or null if there is none.
     */
    private String getLPCOpenDevice(ImportDetails settings) {
        if (settings.getParameters() != null) {

            for (Properties param : settings.getParameters()) {
                String value = getValue(param, "LPCOpen_ChipLib_Proj");
                if (value != null) {
                    return value;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the first Lib_Type parameter, or null if there is none.
     */
    private String getLibrary(ImportDetails settings) {
        if (settings.getParameters() != null) {

            for (Properties param : settings.getParameters()) {
                String value = getValue(param, "Lib_Type");
                if (value != null) {
                    return value;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Short hand function to safely extract parameters from XML import settings.
     *
     * @param importDetails
     * @return Properties array
     */
    private static Properties[] extractParameters(ImportDetails importDetails) {
        // Never returns null, so callers can use length and loop directly.
        Properties[] parameters = null;
        if (importDetails != null) {
            parameters = importDetails.getParameters();
        }

        if (parameters == null) {
            parameters = new Properties[0];
        }
        return parameters;
    }

    /**
     * Checks if key is in kvp.
     *
     * @param kvp
     * @param key
     * @return the matching pair, or null if not found.
     */
    private static KeyValuePair findKey(KeyValuePair[] kvp, String key) {
        // kvp must not be null. A null key always yields null.
        if (key != null) {
            for (KeyValuePair i : kvp) {
                if (key.equals(i.getKey())) {
                    return i;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * This is the live list, so later imports add to what callers already hold.
     */
    public ArrayList<IProject> getCreatedProjects() {
        return this.createdProjects;
    }

    /**
     * Without a target page there is no selection to compare, so the cached details stay valid.
     */
    private boolean checkCachedTarget() {
        if (tcPage != null) {
            boolean vendorMatch = vendor != null && vendor.equals(tcPage.getChip().getVendor());
            boolean chipMatch = chip != null && chip.equals(tcPage.getChip().getChip());
            if (vendorMatch && chipMatch) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public ImportDetails getImportDetails() {
        ImportDetails importDetails = null;

        if (scriptPath != null) {
            try {
                boolean checkCachedTarget = checkCachedTarget();

                // Cached details are reused only if all three hold: the same script, an existing
                // cache, and a target that still matches. checkCachedTarget compares against
                // vendor and chip, which buildParameters overwrites from the target page. So a
                // rebuild happens when the user picks a different chip.
                if (cachedImportDetails == null || !scriptPath.equals(cachedScriptPath) || !checkCachedTarget) {
                    if (wizTemplateSupport) {
                        // Only happens when we have a template (wizard script)

                        // Execute the template script to find out which parameters it supports
                        importDetails = new ImportDetails(new File(scriptPath.toURI()), scriptPath.toString(), buildParameters(null), true);

                        // Run the script again using the default parameters provided by the previous run
                        importDetails = new ImportDetails(new File(scriptPath.toURI()), scriptPath.toString(), buildParameters(extractParameters(importDetails)), false);
                    } else {
                        importDetails = new ImportDetails(scriptPath.openStream(), scriptPath.toString());
                    }

                    // getParameters returns this array, and getNextPage uses it to decide page
                    // flow. On an exception this line is skipped and the old array stays.
                    cachedParameters = extractParameters(importDetails);
                } else {
                    importDetails = cachedImportDetails;
                }

            } catch (Exception e) {
                Activator.getDefault().reportException(e);
            }
        }

        // This also runs when scriptPath is null or loading failed, which clears the cache, so the
        // next call rebuilds.
        cachedImportDetails = importDetails;
        cachedScriptPath = scriptPath;
        return importDetails;
    }

    /**
     * Called by a wizard page to advance the wizard to the next page. This checks to see if we have Computed pages
     * (pages whose very existence depends on data entered on some previous page), and returns the appropriate page.
     *
     * @param currentPage
     * @return the next page, or null to close the wizard.
     * @see IWizardPage.
     */
    public IWizardPage getNextPage(IWizardPage currentPage) {
        // When the selection page returns data, this wizard's shell is closed and a different
        // wizard is opened through the adapter factory. Returning null ends this wizard's page
        // flow.
        if ((currentPage instanceof ImportXMLSelectionPage) && (((ImportXMLSelectionPage) currentPage).getData() != null)) {
            getShell().close();
            openKSDKWizard(((ImportXMLSelectionPage) currentPage).getData());
            return null;
        }
        // The selection page may offer scripts that only exist after it is shown, so page order
        // cannot be fixed up front. When the project page is not wanted, the code carries on as if
        // it were the current page, so the target and parameter checks below still pick the next
        // page.
        if (currentPage == selectPage) {
            if (projectPage.shouldPageBeDisplayed()) {
                projectPage.setDescription(selectPage.getDescription());
                // returning a page here will cause the wizard page flow to continue - NPE in UI if not a page
                return projectPage;
            }
            currentPage = projectPage;
        }

        if (currentPage == projectPage) {
            if (tcPage != null && tcPage.shouldPageBeDisplayed()) {
                return tcPage;
            } else {
                // The parameter page is shown only if the last getImportDetails call found
                // parameters. cachedParameters starts empty, so before any script is loaded the
                // page is skipped.
                if (getParameters().length > 0) {
                    return paramsPage;
                }
            }
        }

        if (currentPage == tcPage) {
            if (getParameters().length > 0) {
                // returning a page here will cause the wizard page flow to continue - NPE in UI if not a page
                return paramsPage;
            }
        }
        if (currentPage == paramsPage) {
            // returning a page here will cause the wizard page flow to continue - NPE in UI if not a page
            return paramsPage.getNextPage();
        }
        return null;
    }

    /**
     *
     * @return array of Properties
     */
    public Properties[] getParameters() {
        return cachedParameters;
    }

    /**
     * @return selection page
     */
    protected IImportXMLSelectionPage getSelectionPage() {
        return new ImportXMLSelectionPage(title, description, getWizardHome(), wizList, nature, cv);
    }

    /**
     *
     * @return the root to the wizard scripts
     */
    public File getWizardHome() {
        return wizardHome;
    }

    public void openKSDKWizard(Map<String, Object> data) {
        // The data is wrapped in a selection so that a registered INXPWizardFactory adapter can
        // build the wizard. If there is no factory, nothing happens and nothing is logged.
        IAdapterManager manager = Platform.getAdapterManager();
        StructuredSelection selection = new StructuredSelection(data);
        Object factory = manager.getAdapter(selection, INXPWizardFactory.class);

        if ((factory != null) && (factory instanceof INXPWizardFactory)) {
            IWorkbenchWizard wizard = ((INXPWizardFactory) factory).createWizard(selection);

            if (wizard != null) {
                WizardDialog wd = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
                wd.setTitle(wizard.getWindowTitle());
                wd.open();
            } else {
                Reporter.log("Unable to open wizard");
            }
        }
    }

    /**
     * Called by the IDE when the wizard is opened.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;

        IResource res = Utils.getProjectResource(selection);

        if (res != null) {
            selectedProject = res.getProject();
        }
    }

    /**
     * master is changed in place and also returned. merge must not be null. For a repeated key in
     * merge, the first match wins.
     */
    private static KeyValuePair[] mergeParameters(KeyValuePair[] master, KeyValuePair[] merge) {
        for (int i = 0; i < master.length; i++) {
            KeyValuePair kvp = null;
            if ((kvp = findKey(merge, master[i].getKey())) != null) {
                master[i] = kvp;
            }
        }
        return master;
    }

    public boolean performCancel() {
        return true;
    }

    public boolean performFinish() {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    doFinishInUIThread(workbench, monitor);
                } catch (Exception e) {
                    Activator.getDefault().trace(e);
                }
            }
        };
        IProgressService ps = workbench.getProgressService();
        try {
            // runInUI runs the import on the UI thread, with the progress service as context and
            // no scheduling rule. The runnable catches its own exceptions, and doFinishInUIThread
            // reports its own, so finishing usually returns true even when an import failed.
            ps.runInUI(ps, runnable, null);
        } catch (InvocationTargetException e) {
            Activator.getDefault().reportException(e);
            Activator.getDefault().trace(e.getTargetException().getClass().getSimpleName());
            e.getTargetException().printStackTrace();
            return false;
        } catch (Exception e) {
            Reporter.log(e);
        }

        return true;
    }

    /**
     * @param params
     */
    public KeyValuePair[] processParameters(KeyValuePair[] params) {
        // Each value is expanded against the unexpanded input array, not against entries already
        // expanded here. A new array is returned and params is left unchanged.
        KeyValuePair[] newParams = new KeyValuePair[params.length];
        for (int i = 0; i < newParams.length; i++) {
            newParams[i] = new KeyValuePair(params[i].getKey(), Utils.replaceVariables(params[i].getValue(), params, false));
            Activator.getDefault().trace(String.format("%s=%s", newParams[i].getKey(), newParams[i].getValue()));
        }
        return newParams;
    }

    public void setScriptPath(URL scriptPath) {
        this.scriptPath = scriptPath;
    }

    /**
     *
     * @return project name selected by user
     */
    public String getProjectName() {
        if (projectPage != null) {
            return projectPage.getProjectName();
        }
        return null;
    }

    /**
     * Without a target page the config comes from cv, which may be null.
     */
    public TargetConfig getTargetConfig() {
        if (tcPage != null) {
            return tcPage.getTargetConfig();
        } else {
            TargetConfig targetConfig = new TargetConfig();
            targetConfig.setVendorPackage(cv);
            return targetConfig;

        }
    }
}
