/*
 * Offers a quickstart link that opens the Eclipse properties dialog for the selected project. init
 * uses the entry's own image, or the "settings" image when the entry has none, and asks the base
 * class for project-selection behaviour and selection events. isEnabled allows the link only for
 * an open CDT project. linkSelected wraps that project in a selection and shows the dialog for it.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.ProjectUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class QSProjectSettings extends AbstractQSLink
{
	private static final String BUILD_SETTINGS_PAGE = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings";

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#init(com.fenvavio.quickstart.views.links.ui.IQSBar, com.fenvavio.quickstart.extension.QSEntry)
	 */
	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();
		if (img == null)
		{
			img = getImage("settings");
		}
		// The two flags are OR-ed into one bit mask, so the link gets both the project-selection
		// behaviour and selection events.
		super.init(view, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		IProject project = getProject();
		if (project == null)
			return false;
		// Both tests must pass, so a closed project or one that ProjectUtils does not report as
		// CDT disables the link.
		if (project.isOpen() && ProjectUtils.isCDTProject(project))
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.quickstart.views.links.AbstractQSLink#linkSelected()
	 */
	@Override
	public void linkSelected()
	{
		Shell parent = getShell();
		IStructuredSelection sel = new StructuredSelection(getProject());

		//= Display the Project Properties page
		PreferenceDialog dialog = PropertyDialog.createDialogOn(parent, null, sel);

		if (dialog != null)
		{
			dialog.open();
		}
	}

	public void eventHappened(Object eventObject)
	{
	}
}
