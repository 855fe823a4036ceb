/*
 * Provides a quickstart link that opens the MCU settings property page for each selected project.
 * The label and tooltip are format strings filled in from the selection, the active configuration
 * and the project's target vendor package.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class QSVendor extends AbstractQSLink {
	private static final String MCU_SETTINGS = "com.fenvavio.advproject.properties.MCUPropertyPage";
	private static final String EMPTY_STRING = "";
	
	@Override
	public String getFormattedLabel() {
		if(getSelectedProjects().length > 1) {
			// With several projects selected the first placeholder shows "<Selection>" and the
			// second the configuration name taken from getProject's build info.
			return String.format(getRawLabel(), "<Selection>", notNull(getConfigName(getBuildInfo(getProject()))));
		} else {
			return super.getFormattedLabel();
		}
	}
	
	@Override
	public String getTooltip() {
		TargetConfig targetConfig = TargetConfig.findTargetConfig(getProjectName());
		if(targetConfig != null && targetConfig.getVendorPackage() != null) {
			// The tooltip format expects two placeholders: vendor name then package text; without
			// a target config or package both become empty strings.
			return String.format(super.getTooltip(), targetConfig.getVendorPackage().getVendor(), targetConfig.getVendorPackage().getText());
		} 
		
		return String.format(super.getTooltip(), EMPTY_STRING, EMPTY_STRING);
	}

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();

		if (img == null) {
			img = getImage("settings");
		}

		super.init(view, entry, img, FLAG_PROJECT_SELECTION);
	}

	@Override
	public boolean isEnabled() {
		// Enabled only when every selected item is a project.
		return isSelectionAllProjects();
	}

	@Override
	public void linkSelected() {
		Shell parent = getShell();
		IProject[] projects = getSelectedProjects();

		for (IProject project : projects) {
			PreferenceDialog dialog = PropertyDialog.createDialogOn(parent, MCU_SETTINGS, project);
			if(null != dialog) {
				int result = dialog.open();
		
				// Cancelling any dialog stops the loop, so the remaining projects get no dialog; a
				// null dialog is skipped.
				if(result == Window.CANCEL) {
					break;
				}
			}
		}
	}
}
