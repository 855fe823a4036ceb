/*
 * Offers a quickstart link that creates a new C or C++ project from a template entry. init copies
 * the entry's label, action, tooltip, C++ flag and its "vendor" and "part" options into fields.
 * linkSelected switches the vendor package to that vendor and part, builds the C or C++ wizard and
 * runs it. It then restores the previous package in a finally block, so the switch does not
 * outlive the wizard. The link is always enabled.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.config.preferences.SetVendorPackage;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.cproject.QSCPPProjectWizard;
import com.fenvavio.quickstart.views.wizards.cproject.QSCProjectWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class QSProjectTemplate extends AbstractQSLink
{
	private String templateName;
	private String templateText;
	private String description;
	private boolean cppNature;
	private String vendor;
	private String part;

	public String getDialogHelpContextID()
	{
		return "org.eclipse.ui.new_wizard_shortcut_context";
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#getFormattedLabel()
	 */
	@Override
	public String getFormattedLabel()
	{
		// The raw label is used as a format string whose %s takes the template name; for example,
		// a raw label "New %s" and a template named "Blinky" give "New Blinky". Before init has
		// run, the name is null and prints as "null".
		return String.format(super.getRawLabel(), templateName);
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#init(com.fenvavio.quickstart.views.links.ui.IQSBar, com.fenvavio.quickstart.extension.QSEntry)
	 */
	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();
		if (img == null)
		{
			img = getImage("cprojects");
		}
		// Only selection events are requested, without the project-selection flag, because
		// creating a project does not depend on an existing one.
		super.init(view, entry, img, EVENT_FLAG_SELECTION);

		templateName = entry.getLabel();
		templateText = entry.getAction();
		description = entry.getTooltip();
		cppNature = entry.isCppNature();
		vendor = entry.getOption("vendor");
		part = entry.getOption("part");
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#linkSelected()
	 */
	@Override
	public void linkSelected()
	{
		SetVendorPackage svp = SetVendorPackage.getDefault();
		// The vendor package is switched before the wizard is built, so the wizard and the project
		// it creates see this template's vendor and part.
		svp.newVendorPackage(vendor, part);
		
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			
			INewWizard wizard;
			if (cppNature)
			{
				wizard = new QSCPPProjectWizard(getFormattedLabel(), templateText, null, description, false);
			}
			else
			{
				wizard = new QSCProjectWizard(getFormattedLabel(), templateText, null, description, false);
			}

			// The wizard is initialised with an empty selection instead of the workbench's current
			// one.
			IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
			wizard.init(workbench, selectionToPass);
			runWizard(wizard);
		}
		finally
		{
			// restore runs even if the wizard or its construction throws, so the global vendor
			// package always returns to its earlier state.
			svp.restore();
		}
	}
}
