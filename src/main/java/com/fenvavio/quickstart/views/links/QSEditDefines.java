/*
 * Edits a project's preprocessor defines in a list dialog flagged to share one list across all
 * tools.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.utils.dialogs.ListEditorDialog;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

public class QSEditDefines extends AbstractQSEditSetting {
	@Override
	protected Map<String, String[]> editValues(MBSSettingsUtils mbsSettings, Map<String, String[]> settings) {
		ListEditorDialog dialog = new ListEditorDialog(getShell(), getFormattedLabel(), getTooltip(), settings,
				ListEditorDialog.SAME_FOR_ALL_TOOLS, getFormattedLabel());
		if (dialog.open() == IDialogConstants.OK_ID) {
			return dialog.getValues();
		}
		// A cancelled dialog yields null instead of an unchanged map.
		return null;
	}
}
