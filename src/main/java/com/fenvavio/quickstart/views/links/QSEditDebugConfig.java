/*
 * Quick-start link that opens the launch configuration dialog on the selected project's debug
 * configurations. It is enabled only for an open CDT project that is not a library project. When a
 * project name is known, its tooltip is the entry's tooltip used as a format string and filled
 * with that project's launch configuration name.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.general.Utils;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;

public class QSEditDebugConfig extends AbstractQSLink {
	public static final String[] sViewList = Utils.getStandardViewList();

	@Override
	public String getTooltip() {
		String project = getProjectName();
		if (project != null && project.length() > 0) {
			// The inherited tooltip must hold a format specifier for the name. The name is looked
			// up from selectedProject, not from the project name just checked.
			return String.format(super.getTooltip(), NXPLaunchConfigUtils.getLaunchConfigurationName(selectedProject));
		} else {
			return super.getTooltip();
		}
	}

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("debug_exc.png");
		}
		super.init(view, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
	}

	@Override
	public boolean isEnabled() {
		IProject project = getProject();
		if (project == null)
			return false;

		if (!project.isOpen())
			return false;

		if (!ProjectUtils.isCDTProject(project))
			return false;

		if (ProjectUtils.isLibraryProject(project)) {
			return false;
		}

		return true;
	}

	@Override
	public void linkSelected() {
		// Every launch configuration of the project goes into one selection, so the dialog opens
		// on the group holding them.
		ILaunchConfiguration[] launches = NXPLaunchConfigUtils.getLaunchConfigurations(getProject());
		StructuredSelection selection = new StructuredSelection(launches);
		NXPLaunchConfigUtils.openLaunchConfigurationDialogOnGroup(selection);
	}
}
