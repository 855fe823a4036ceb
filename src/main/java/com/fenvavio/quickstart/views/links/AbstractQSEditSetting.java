/*
 * Edits one managed-build option on every tool of the selected project's active configuration that
 * carries it. init resolves the option id from the entry's "optionid" value. linkSelected gathers
 * each tool's values keyed by tool name, passes them to the subclass's editValues, writes the
 * result back per tool and saves. Quote helpers wrap values in double quotes.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.helpers.OptionInfo;
import com.fenvavio.quickstart.views.helpers.SettingsUtils;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractQSEditSetting extends AbstractQSLink {
	
	private static final String QUOTE = "\"";

	/**
	 * Gets the current values keyed by tool name. A null return cancels, so nothing is written or
	 * saved.
	 */
	protected abstract Map<String, String[]> editValues(MBSSettingsUtils settings, Map<String, String[]> values);
	
	///
	// Instance Data
	///
	private String optionId;

	protected String getOptionId() {
		return optionId;		
	}
	
	
	///
	// Abstract Class Implementation
	///
	
	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) img = getImage("settings");
		// The base init clears EVENT_FLAG_SELECTION, so only FLAG_PROJECT_SELECTION is kept.
		super.init(view, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
		
		String id = entry.getOption("optionid");
		OptionInfo info = SettingsUtils.findInfo(id);
		// An unknown id is reported, and optionId is left null.
		if (info == null) {
			Activator.getDefault().reportError(String.format(Messages.AbstractQSEditSetting_0, id, entry.getLabel()));
		}
		else {
			optionId = info.getOptionId();
		}
	}

	@Override
	public boolean isEnabled() {
    	boolean enabled = false;
    	IProject project = getProject();
    	// Only an open executable or library project enables the link, and no project disables it.
    	if (project != null) {
    		enabled = project.isOpen() &&
    				(ProjectUtils.isExecutableProject(project) ||
    						ProjectUtils.isLibraryProject(project));
    	}
    	return enabled;
	}

	@Override
	public void linkSelected() {
		IProject project = getProject();
		String buildType = BuildUtils.getConfigurationName(project);
		MBSSettingsUtils settings = new MBSSettingsUtils(getProjectName());

		try {
			ITool[] tools = settings.getToolsWithOption(getOptionId(), buildType);
			// Returning here skips settings.save(), so nothing is written when no tool carries the
			// option.
			if (tools == null || tools.length == 0) {
				Reporter.showMessageBox(getFormattedLabel(), 
						String.format(Messages.AbstractQSEditSetting_1, getOptionId(), getProjectName()),
						MessageDialog.WARNING);
				return;
			}
			else {
				// Collect current values
				HashMap<String,String[]> valueMap = new HashMap<String,String[]>();
				for (ITool tool : tools) {
					String[] values = settings.getOptionValue(getOptionId(), null, buildType, tool.getName());
					valueMap.put(tool.getName(), values);
				}
				
				// Edit
				Map<String,String[]> newValues = editValues(settings, valueMap);
								
				if (newValues == null) {
					return;
				}
				// Update the values on tools
				for (ITool tool : tools) {
					// A tool whose name is missing from the returned map gets null for the option.
					settings.setOptionValue(getOptionId(), newValues.get(tool.getName()), buildType, tool);
				}
			}
		}
		catch (BuildException e) {
			Activator.getDefault().log(e);
		}				
		
		// Also reached after a BuildException is logged, so any values already set are still
		// saved.
		settings.save();
	}

	///
	// Helpers
	///
	
	private static boolean isQuoted(String string) {
		// A lone " counts as quoted, since it both starts and ends with the quote.
		if (string.startsWith(QUOTE) && string.endsWith(QUOTE))
			return true;
		else
			return false;
	}
	
	private static String quoteIt(String string) {
		String qString = string;
		// Null stays null and already-quoted strings are unchanged: abc becomes "abc", but "abc"
		// is returned as is.
		if (string != null && !isQuoted(string)) {
			qString = QUOTE.concat(string).concat(QUOTE);
		}
		return qString;
	}
	
	protected static String[] quoteValues(String[] values) {
		String[] qValues = null;
		if (values != null) {
			qValues = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				qValues[i] = quoteIt(values[i]);
			}
		}
		return qValues;
	}
	
	protected Map<String, String[]> quoteValues(Map<String, String[]> values) {
		// Builds a new map with the same keys, and the input map must not be null.
		Map<String, String[]> quoted = new HashMap<String, String[]>();
		values.forEach((key, value) -> quoted.put(key, quoteValues(value)));
		return quoted;
	}
	
}
