/*
 * Offers a quickstart link that sets the floating-point (FPU) type of the selected projects. init
 * reads the entry's "type" option as fpName and registers one settings file, "set_FP_<type>.xml",
 * for both executable and library projects; applying it is left to the inherited linkSelected.
 * isChecked compares the active configuration's FPU option with this link's id. isEnabled also
 * asks the Cortex database whether the target core supports this FPU type.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.nxp.mcuxpresso.core.models.cortex.CortexDatabase;
import com.nxp.mcuxpresso.core.models.cortex.ICortex;

import java.util.Iterator;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class QSSetFPType extends QSSetLibType
{
	/**
	 * The entry's "type" option; it names the settings file and is the value checked against the
	 * core in isEnabled.
	 */
	private String fpName;

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#init(com.fenvavio.quickstart.views.links.ui.IQSBar, com.fenvavio.quickstart.extension.QSEntry)
	 */
	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();
		if (img == null)
		{
			img = getImage("help");
		}
		super.init(view, entry, img, FLAG_MULTI_PROJECT_SELECTION);

		fpName = entry.getOption("type");
		
		String xml = String.format("set_FP_%s.xml", fpName);
		// The same file is passed for both roles, so executable and library projects receive
		// identical FPU settings.
		setXMLSettingsFiles(findSettingsFile(xml), findSettingsFile(xml));
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#isChecked()
	 */
	@Override
	public boolean isChecked()
	{
		IStructuredSelection selection = getSelection();
		// Only a single selected element can show a check mark.
		if (selection == null || selection.isEmpty() || selection.size() > 1)
			return false;
		
		String currentFP = getCurrentFPUOption(); // Compiler/Linker FPU option
		// The option's enum display name must equal this link's id exactly, including case.
		if (currentFP == null || !currentFP.equals(getId()))
			return false;
		
		return true;
	}

	/**
	 * <p>
	 * This method is to get the FPU option from the active build
	 * configuration of the selected project.
	 */
	private String getCurrentFPUOption()
	{
		// Stays null on every path that finds no option, so the caller treats a failure as "not
		// checked".
		String value = null;
		IProject project = getProject();
		if (project == null)
		{
			return value;
		}

		try
		{
			boolean isCpp = project.hasNature(CCProjectNature.CC_NATURE_ID);

			// Get all configurations from project's managedBuild .cproject
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
			if (info == null)
			{
				return value;
			}
			IManagedProject mProj = info.getManagedProject();
			IConfiguration configs[] = mProj.getConfigurations();

			// Get the active build configuration identifier by using CDT API
			ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
			ICProjectDescription des = mngr.getProjectDescription(project);
			ICConfigurationDescription active = des.getActiveConfiguration();

			for (IConfiguration config : configs)
			{
				// Only the active configuration, matched by the id from the CDT project
				// description, is searched.
				if (active.getId().equals(config.getId()))
				{
					// Get toolchain which has tools for build target
					IToolChain toolChain = config.getToolChain();
					ITool tools[] = toolChain.getTools();

					// Go through all the tool options to have it selected
					for (ITool tool : tools)
					{
						IOption options[] = tool.getOptions();
						for (IOption option : options)
						{
							String optionName = option.getBaseId();

							// The first option whose base id contains "fpu" on a tool for the
							// project's language gives the result.
							if (optionName.contains("fpu"))
							{
								option = tool.getOptionToSet(option, false);
								if (option != null)
								{
									// Only tools filtered strictly for C++ or strictly for C are
									// read here; tools marked for both languages are not
									// considered.
									if (isCpp && tool.getNatureFilter() == ITool.FILTER_CC)
									{
										// getEnumName turns the stored value id into the display
										// name that isChecked compares with the link id.
										return option.getEnumName(option.getValue().toString());
									}
									else if (!isCpp && tool.getNatureFilter() == ITool.FILTER_C)
									{
										return option.getEnumName(option.getValue().toString());
									}
								}
							}
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
		}
		catch (BuildException e)
		{
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#isEnabled()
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
			if (select instanceof IProject)
			{
				IProject project = (IProject) select;
				TargetConfig targetConfig = TargetConfig.findTargetConfig(project.getName());
				if (targetConfig == null)
					return false;
		
				if (targetConfig.getVendorPackage() == null)
					return false;
				
				try
				{
					// When the database has no entry for the core, cortex is null and the check is
					// skipped, so the link stays enabled. When the core lacks this FPU type, only
					// a type whose name contains "None" remains allowed. Any exception here
					// disables the link.
					ICortex cortex = CortexDatabase.getInstance().getCortex(targetConfig.getCore());
					if (cortex != null && !cortex.isFPUEnabled(fpName))
					{
						// without this FPU only the "None" option is available
						if (!fpName.contains("None"))
							return false;
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
		}
		
		// The per-project checks pass, but the selection must still consist only of projects.
		return isSelectionAllProjects();
	}
}
