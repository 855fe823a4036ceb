/*
 * Lets the user edit the option's values per tool in a list dialog and returns them re-quoted.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.utils.dialogs.ListEditorDialog;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.util.Map;

import org.eclipse.jface.window.Window;

public class QSEditCLibrary extends AbstractQSEditSetting {
	
	@Override
	protected Map<String, String[]> editValues(MBSSettingsUtils settings, Map<String, String[]> oldValues) {
		ListEditorDialog dialog = new ListEditorDialog(getShell(), getFormattedLabel(), getTooltip(), oldValues, ListEditorDialog.UNQUOTE | ListEditorDialog.NO_DUPLICATES);
		// Cancel returns null, which makes the base class skip writing and saving.
		if (dialog.open() == Window.OK) {
			return quoteValues(dialog.getValues());
		}
		else return null;
	}	
	
}
