/*
 * Offers a quickstart link that switches one or more selected projects between a semihosting and a
 * UART debug console. init turns the entry's "type" option into an index into DEBUG_TYPE.
 * isEnabled requires every selected project to have a target config with a vendor package.
 * isChecked compares the single selected project's current library and its SDK_DEBUGCONSOLE define
 * with this link's id. linkSelected first chooses a library variant that suits the console type
 * and applies its XML settings file. It then applies the debug-console settings file, in that
 * order, for each project. libType, LIB_NAME and LIB_TYPE are inherited from QSSetLibType.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.advproject.common.MCUProjectUpdate;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.ProjectUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.cdt.core.CCProjectNature;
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
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class QSSetDebugConsole extends QSSetLibType
{
	private static final String SDK_DEBUGCONSOLE_SYMBOL = "SDK_DEBUGCONSOLE";

	/**
	 * index of the library type in LIB_TYPE
	 */
	private int type;

	/**
	 * index of the debug type in DEBUG_TYPE
	 */
	private int debugType;

	/**
	 * all possible debug console types
	 */
	protected static final String DEBUG_TYPE[] = { "semihost", "uart" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * These indices must stay in step with the order of DEBUG_TYPE.
	 */
	protected static final int SET_DEBUG_SEMIHOST = 0;
	protected static final int SET_DEBUG_UART = 1;

	/**
	 * 
	 * @param lib
	 * @return debug type index
	 */
	protected int getDebugTypeFromName(String lib)
	{
		// The search is linear and ignores case, so "UART" gives 1 and "Semihost" gives 0; a null
		// or unknown name gives -1, because equalsIgnoreCase(null) is false.
		for (int i = 0; i < DEBUG_TYPE.length; i++)
		{
			if (DEBUG_TYPE[i].equalsIgnoreCase(lib))
			{
				return i;
			}
		}
		return -1;
	}

	/*
	 * @see com.fenvavio .quickstart .views .links.AbstractQSLink#init (com.fenvavio
	 * .quickstart.views.links.ui .IQSBar, com .crt .quickstart .extension
	 * .QSEntry)
	 */
	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();
		if (img == null)
		{
			img = getImage("help"); //$NON-NLS-1$
		}

		super.init(view, entry, img, FLAG_MULTI_PROJECT_SELECTION);

		// When the type is unknown (-1), linkSelected labels the console "UART" but matches no
		// switch case, so the previous `type` value is reused.
		debugType = getDebugTypeFromName(entry.getOption("type")); //$NON-NLS-1$
	}

	/*
	 * @see com .crt.quickstart.views .links.AbstractQSLink#isEnabled ()
	 */
	@Override
	public boolean isEnabled()
	{
		IStructuredSelection selection = getSelection();
		if (selection == null || selection.isEmpty())
		{
			return false;
		}

		Iterator<?> iterator = selection.iterator();
		while (iterator.hasNext())
		{
			Object select = iterator.next();
			// Elements that are not projects are skipped here; the final isSelectionAllProjects
			// call decides whether such a selection is allowed.
			if (select instanceof IProject)
			{
				IProject project = (IProject) select;
				TargetConfig targetConfig = TargetConfig.findTargetConfig(project.getName());
				if (targetConfig == null)
					return false;

				if (targetConfig.getVendorPackage() == null)
					return false;
			}
		}

		return isSelectionAllProjects();
	}

	/*
	 * @see com .crt.quickstart.views. links.AbstractQSLink# isChecked()
	 */
	@Override
	public boolean isChecked()
	{
		IStructuredSelection selection = getSelection();
		if (selection == null || selection.isEmpty() || selection.size() > 1)
			return false;

		String currentLib = getCurrentLibrary();
		String currentDebugConsole = getCurrentDebugConsole();

		// The library counts as semihosted when its lowercased name contains "semihost"; the
		// define counts as semihosted when its value ends in '0', the SET_DEBUG_SEMIHOST index.
		boolean isLibSemihost = currentLib == null ? false : currentLib.toLowerCase().contains(DEBUG_TYPE[SET_DEBUG_SEMIHOST]);
		boolean isDefSemihost = currentDebugConsole == null ? false : currentDebugConsole.endsWith(String.valueOf(SET_DEBUG_SEMIHOST));

		// The result is true in two cases: the library and define are both semihost and the id
		// contains "semihost", or neither is semihost and the id contains "uart". A mixed state,
		// such as a semihost library with a UART define, leaves both links unchecked.
		return !isLibSemihost || !isDefSemihost || !getId().toLowerCase().contains(DEBUG_TYPE[SET_DEBUG_SEMIHOST]) ? ((isLibSemihost || isDefSemihost) || !getId().toLowerCase().contains(DEBUG_TYPE[SET_DEBUG_UART]))
				? false
				: true : true;
	}

	/**
	 * to get the debug console from project
	 * <p>
	 * This method is to get the debug console definition from the defined
	 * symbols of the active build configuration
	 * 
	 * @return Debug console
	 */
	private String getCurrentDebugConsole()
	{
		// Returns only the final character of the first SDK_DEBUGCONSOLE define in the active
		// configuration; for example, "SDK_DEBUGCONSOLE=1" gives "1". It returns null when there
		// is no project, no build info or no such define, or when anything throws.
		IProject project = getProject();
		if (project == null)
		{
			return null;
		}

		try
		{
			boolean isCpp = project.hasNature(CCProjectNature.CC_NATURE_ID);

			// Get all configurations from project's managedBuild .cproject
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
			if (info == null)
			{
				return null;
			}
			IManagedProject mProj = info.getManagedProject();
			IConfiguration configs[] = mProj.getConfigurations();

			// Get the active build configuration identifier by using CDT API
			ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
			ICProjectDescription des = mngr.getProjectDescription(project);
			ICConfigurationDescription active = des.getActiveConfiguration();

			for (IConfiguration config : configs)
			{
				// The CDT description gives the active configuration's id, and this loop matches
				// it against the managed-build configurations.
				if (active.getId().equals(config.getId()))
				{
					// Get toolchain which has tools for build target
					IToolChain toolChain = config.getToolChain();

					for (ITool tool : toolChain.getTools())
					{
						// Go through all the tool options to have it selected
						for (IOption option : tool.getOptions())
						{
							// find option of define symbols
							if (option.getBaseId().contains("def.symbols")) //$NON-NLS-1$
							{
								// The option is resolved for this tool; a null result, or a result
								// with no defined symbols, skips the option.
								option = tool.getOptionToSet(option, false);
								if (option != null && option.getDefinedSymbols() != null)
								{
									// return global symbols got from C/C++
									// Compiler
									if (isCpp && (tool.getNatureFilter() == ITool.FILTER_CC || tool.getNatureFilter() == ITool.FILTER_BOTH))
									{
										for (String val : option.getDefinedSymbols())
										{
											if (val.contains(SDK_DEBUGCONSOLE_SYMBOL))
												return val.charAt(val.length() - 1) + ""; //$NON-NLS-1$
										}
									}
									else if (!isCpp && (tool.getNatureFilter() == ITool.FILTER_C || tool.getNatureFilter() == ITool.FILTER_BOTH))
									{
										for (String val : option.getDefinedSymbols())
										{
											if (val.contains(SDK_DEBUGCONSOLE_SYMBOL))
												return val.charAt(val.length() - 1) + ""; //$NON-NLS-1$
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;
	}

	/*
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink #linkSelected()
	 */
	@Override
	public void linkSelected()
	{
		// A single updater instance is shared by every project and by both update steps.
		MCUProjectUpdate setLib = new MCUProjectUpdate();
		IStructuredSelection selection = getSelection();
		Iterator<?> iterator = selection.iterator();
		while (iterator.hasNext())
		{
			Object select = iterator.next();
			if (select instanceof IProject)
			{
				try
				{
					IProject project = (IProject) select;
					// Any debugType other than semihost, including -1, is named "UART" for the
					// console settings file.
					String debug = debugType == SET_DEBUG_SEMIHOST ? "Semihost" : "UART";
					String currentLib = getCurrentLibrary(project);
					// A project whose current library cannot be read is skipped without an error.
					if (currentLib == null)
						continue;
					// The library string is split on whitespace: the first token is the library
					// name and the second, with its parentheses removed, is the hosting variant. A
					// one-token value throws here and is reported by the catch below.
					String tokens[] = currentLib.split("\\s");
					String libName = tokens[0];
					String libHosting = tokens[1].replace("(", "").replace(")", "");

					// An unrecognised name leaves libType as it was from an earlier project or
					// from the inherited state.
					if (libName.equals(LIB_NAME[SET_NEWLIB]))
					{
						this.libType = SET_NEWLIB;
					}
					else if (libName.equals(LIB_NAME[SET_REDLIB]))
					{
						this.libType = SET_REDLIB;
					}
					else if (libName.equals(LIB_NAME[SET_NEWLIBNANO]))
					{
						this.libType = SET_NEWLIBNANO;
					}

					switch (debugType)
					{
					case SET_DEBUG_SEMIHOST: //= semihosting
						// For semihosting, the current float and multibyte variant is kept where a
						// semihost form exists, a no-host "nf" variant becomes semihost "nf", and
						// anything else falls back to plain semihost.
						if (libHosting.equals(LIB_TYPE[SET_LIB_SEMIHOST]))
						{
							type = SET_LIB_SEMIHOST;
						}
						else if (libHosting.equals(LIB_TYPE[SET_LIB_SEMIHOST_NF]))
						{
							type = SET_LIB_SEMIHOST_NF;
						}
						else if (libHosting.equals(LIB_TYPE[SET_LIB_SEMIHOST_MB]))
						{
							type = SET_LIB_SEMIHOST_MB;
						}
						else if (libHosting.equals(LIB_TYPE[SET_LIB_SEMIHOST_MB_NF]))
						{
							type = SET_LIB_SEMIHOST_MB_NF;
						}
						else if (libHosting.equals(LIB_TYPE[SET_LIB_NOHOST_NF]))
						{
							type = SET_LIB_SEMIHOST_NF;
						}
						else
						{
							type = SET_LIB_SEMIHOST;
						}
						break;
					case SET_DEBUG_UART: //= uart
						// For UART, any variant whose name contains "mb" or "nf" becomes no-host
						// "nf", "none" stays none, and every other variant becomes plain no-host.
						if (libHosting.contains("mb") || libHosting.contains("nf"))
						{
							type = SET_LIB_NOHOST_NF;
						}
						else if (libHosting.equals(LIB_TYPE[SET_LIB_NONE]))
						{
							type = SET_LIB_NONE;
						}
						else
						{
							type = SET_LIB_NOHOST;
						}
						break;
					}

					//============Set library============
					String xmlExe = String.format("set%s_%s%s.xml", LIB_NAME[libType], LIB_TYPE[type], "");
					String xmlLib = String.format("set%s_%s%s.xml", LIB_NAME[libType], LIB_TYPE[type], "_Lib");
					setXMLSettingsFiles(findSettingsFile(xmlExe), findSettingsFile(xmlLib));
					// The library update must come before the console update, because the
					// setXMLSettingsFiles call below replaces the pair of files that update reads.
					update(project, setLib);

					//============Set debug console============
					xmlExe = String.format("setDebug_%s%s.xml", debug, "");
					xmlLib = String.format("setDebug_%s%s.xml", debug, "_Lib");
					setXMLSettingsFiles(findSettingsFile(xmlExe), findSettingsFile(xmlLib));
					update(project, setLib);
				}
				catch (Exception e)
				{
					Activator.getDefault().reportError(NLS.bind(Messages.QSSetDebugConsole_0, e.getMessage()));
				}
			}
		}
	}

	/**
	 * Update configuration file
	 * 
	 * @param project
	 * @param setLib
	 * @throws Exception
	 */
	private void update(IProject project, MCUProjectUpdate setLib) throws Exception
	{
		// The executable or library file is chosen by the project's kind; a null or missing file
		// is reported and skipped without throwing, so the other update step still runs.
		String xmlSettings = getXmlSettingsFile(ProjectUtils.isLibraryProject(project));
		boolean existsXmlSettingsFile = false;
		File xmlSettingsFile = null;
		if (xmlSettings != null)
		{
			xmlSettingsFile = new File(xmlSettings);
			existsXmlSettingsFile = xmlSettingsFile.exists();
		}

		if (!existsXmlSettingsFile)
		{
			Activator.getDefault().reportError(NLS.bind(Messages.QSSetDebugConsole_1, xmlSettings));
			return;
		}
		setLib.updateProjectFromXML(project, xmlSettingsFile);
	}
}
