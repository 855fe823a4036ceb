/*
 * Provides a quickstart link that switches the C runtime library of the selected C/C++ projects by
 * applying an XML settings file to each one. init reads the entry's "lib" and "type" options,
 * turns them into indexes into the name tables, and resolves two file names from them: one for
 * executable projects and one for library projects. isEnabled and isChecked inspect the selection
 * and the managed build settings, and getCurrentLibrary reads the active configuration's "hdrlib"
 * option. linkSelected picks the executable or library file for each selected project and passes
 * it to MCUProjectUpdate.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.advproject.common.MCUProjectUpdate;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.ProjectUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class QSSetLibType extends AbstractQSLink
{
	/**
	 * Index order matches the SET_NEWLIB..SET_NEWLIBNANO constants; these strings also form the
	 * start of the settings file names.
	 */
	protected static final String[] LIB_NAME = {"Newlib", "Redlib", "NewlibNano"};
	/**
	 * Index order matches the SET_LIB_* constants; the entry supplies one of these as its "type"
	 * option.
	 */
	protected static final String[] LIB_TYPE = {"none", "nohost", "semihost", "nohost-nf", "semihost-nf", "semihost-mb", "semihost-mb-nf"};
	protected static final String EXE_SETTING = "";
	/**
	 * Suffix that separates the library-project settings file from the executable one, which gets
	 * no suffix.
	 */
	protected static final String LIB_SETTING = "_Lib";

	protected static final int SET_NEWLIB = 0;
	protected static final int SET_REDLIB = 1;
	protected static final int SET_NEWLIBNANO = 2;

	protected static final int SET_LIB_NONE = 0;
	protected static final int SET_LIB_NOHOST = 1;
	protected static final int SET_LIB_SEMIHOST = 2;
	protected static final int SET_LIB_NOHOST_NF = 3;
	protected static final int SET_LIB_SEMIHOST_NF = 4;
	protected static final int SET_LIB_SEMIHOST_MB = 5;
	protected static final int SET_LIB_SEMIHOST_MB_NF = 6;

	protected String fXMLExeSettingsFile = null;
	protected String fXMLLibSettingsFile = null;
	/**
	 * Index into LIB_NAME set by init; isEnabled compares it with SET_REDLIB.
	 */
	protected int libType = -1;

	/**
	 * Case-insensitive linear search, so "newlibnano" gives 2; a null or unknown name matches
	 * nothing and gives -1.
	 */
	protected int getLibFromName(String lib)
    {
        for (int i=0; i<LIB_NAME.length; i++) {
            if (LIB_NAME[i].equalsIgnoreCase(lib)) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Look for the settings file in the plugin data directory.
     * If it is not there, the plain file name is returned.
     */
    protected String findSettingsFile(String settingsFile) {
    	File file = Activator.getDefault().getPluginDataFile(settingsFile);
    	
    	if(file!=null && file.exists()) {
    		return file.getAbsolutePath();
    	}
    	
     	// Return the settings file. We want to fail, if not found.
    	return settingsFile;
 	}

    /**
     * Same search over LIB_TYPE, for example "SemiHost" gives 2 and an unknown value gives -1.
     */
    protected int getTypeFromName(String lib)
    {
        for (int i=0; i<LIB_TYPE.length; i++) {
            if (LIB_TYPE[i].equalsIgnoreCase(lib)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns whichever path init stored; before init both are null.
     */
    protected String getXmlSettingsFile(boolean isLibrary)
	{
		return isLibrary ? fXMLLibSettingsFile : fXMLExeSettingsFile;
	}

	protected void setXMLSettingsFiles(String xmlExeSettings, String xmlLibSettings)
	{
		fXMLExeSettingsFile = xmlExeSettings;
		fXMLLibSettingsFile = xmlLibSettings;
	}

	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();

		if (img == null) {
			img = getImage("help");
		}

		super.init(view, entry, img, FLAG_MULTI_PROJECT_SELECTION);
        // Both options are expected to name table entries, because the indexes are used directly
        // to build the file names below.
        this.libType = getLibFromName(entry.getOption("lib"));
        int type = getTypeFromName(entry.getOption("type"));

        // For lib "Redlib" and type "semihost" the indexes are 1 and 2, giving
        // "setRedlib_semihost.xml" here and "setRedlib_semihost_Lib.xml" on the next line.
        String xmlExe = String.format("set%s_%s%s.xml", LIB_NAME[libType], LIB_TYPE[type], EXE_SETTING);
        String xmlLib = String.format("set%s_%s%s.xml", LIB_NAME[libType], LIB_TYPE[type], LIB_SETTING);

        // A name not found in the data directory is stored bare, so the existence check in
        // linkSelected reports it later.
        setXMLSettingsFiles(findSettingsFile(xmlExe), findSettingsFile(xmlLib));
	}

	@Override
	public boolean isChecked()
	{
		IStructuredSelection selection = getSelection();

		// The check mark reflects exactly one selected item; an empty or multi-item selection is
		// never shown as checked.
		if (selection == null || selection.isEmpty() || selection.size() > 1) {
			return false;
		} else {
			String currentLibrary = getCurrentLibrary();
			// The link is checked when the enum name of the project's current library option
			// equals this link's id.
			if(currentLibrary != null && currentLibrary.equals(getId()))
			{
				return true;
			} else {
				return false;
			}
		}
	}

	protected String getCurrentLibrary() {
		return getCurrentLibrary(getProject());
	}

	/**
	 * Returns null when there is no project, no managed build info, no matching option, or any
	 * exception is thrown.
	 */
	@SuppressWarnings("restriction")
	protected String getCurrentLibrary(IProject project) {
		if(project == null) {
			return null;
		}
		
		try {
			// C++ projects read the library option from the C++ tool and C projects from the C
			// tool, so the nature decides which tool filter counts below.
			boolean isCpp = project.hasNature("org.eclipse.cdt.core.ccnature");
	        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
	    	if(info == null) {
	    		return null;
	    	}
	    	
	        IManagedProject sub_info = info.getManagedProject();
	
	        IConfiguration[] configs = sub_info.getConfigurations();
	
	    	ICProjectDescriptionManager  mngr = CoreModel.getDefault().getProjectDescriptionManager();
        	ICProjectDescription des = mngr.getProjectDescription(project);
        	ICConfigurationDescription active = des.getActiveConfiguration();
	
	        for (IConfiguration config : configs) {
	        	// Only the managed configuration whose id matches the active CDT configuration is
	        	// searched.
	        	if(active.getId().equals(config.getId())) {
	        		IToolChain toolchain = config.getToolChain();
	        		for(ITool tool : toolchain.getTools()) {
	        			for(IOption option : tool.getOptions()) {
	        				if(option.getBaseId().contains("hdrlib")) {
		        				// Resolves the option instance that actually holds this tool's
		        				// value; the returned enum name is the first match found in tool
		        				// and option order.
		        				option = tool.getOptionToSet(option, false);
			                    if (option != null) {
							    	if (isCpp == true && tool.getNatureFilter() == ITool.FILTER_CC) {
							    		 return option.getEnumName(option.getValue().toString());
							    	} else if (isCpp == false && tool.getNatureFilter() == ITool.FILTER_C) {
						    			 return option.getEnumName(option.getValue().toString());
							    	}
			                    }
	        				}
	        			}
	        		}
	        	}
	        }
		} catch(Exception e) { /* ignore */ }

		return null;
     }
		
	@Override
	public boolean isEnabled() {
		IStructuredSelection selection = getSelection();
			
		if (selection == null || selection.isEmpty()) {
			return false;
		} else {
			// Non-project items are skipped here and left for isSelectionAllProjects to judge.
			for (Iterator<Object> iterator = selection.iterator(); iterator.hasNext();) {
				Object select = iterator.next();
				if (select instanceof IProject) {
					IProject project = (IProject) select;
					if (ProjectUtils.isCDTProject(project)) {
						// Any executable project without a managed linker script, or any non-CDT
						// project, disables the link for the whole selection.
						if(ProjectUtils.isExecutableProject(project) && !ProjectUtils.isManagedLinkerScriptProject(project)) {
							return false;
						} else {
							// Redlib cannot be applied to a C++ project, so such a project also
							// disables it.
							if(ProjectUtils.isCppProject(project) && this.libType == SET_REDLIB) {
								return false;
							}
						}
					} else {
						return false;
					}
				}
			}

			return isSelectionAllProjects();
		}
	}

	@Override
	public void linkSelected()
	{
		MCUProjectUpdate setLib = new MCUProjectUpdate();

		IStructuredSelection selection = getSelection();

		for (Iterator<Object> iterator = selection.iterator(); iterator.hasNext();) {
			Object select = iterator.next();
			IProject project;
			if (select instanceof IProject) {
				try {
					project = (IProject) select;

					// select the proper XML settings file depending on the library type
					String xmlSettings = getXmlSettingsFile(ProjectUtils.isLibraryProject(project));
					boolean existsXmlSettingsFile = false;
					File xmlSettingsFile = null;

					if (xmlSettings != null) {
                        xmlSettingsFile = new File(xmlSettings);
                        existsXmlSettingsFile = xmlSettingsFile.exists();
					}

                    if (existsXmlSettingsFile) {
                        setLib.updateProjectFromXML(project, xmlSettingsFile);
                    } else {
						Activator.getDefault().reportError("Cannot find settings file: " + xmlSettings);
						// A missing file reports an error and stops processing the remaining
						// projects, whereas an exception thrown by the update is reported and the
						// loop continues.
						return;
					}
				} catch ( Exception e ) {
					Activator.getDefault().reportError(String.format("Error while updating project: %s", e.getMessage()));
				}
			}
		}
	}
}
