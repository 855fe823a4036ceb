/*
 * Edits the libraries list and also serves as the dialog's custom add handler, since it passes
 * itself with the CUSTOM_ADD flag. The add action lets the user pick one workspace file and turns
 * a name such as libfoo.a into foo. Any other name shows a message and yields null.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.dialogs.ListEditorDialog;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.ICustomFieldEditor;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

public class QSEditLibs extends AbstractQSEditSetting implements ICustomFieldEditor {
	@Override
	protected Map<String, String[]> editValues(MBSSettingsUtils mbsSettings, Map<String, String[]> settings) {
		ListEditorDialog dialog = new ListEditorDialog(getShell(), getFormattedLabel(), getTooltip(),
				getFormattedLabel(), settings, ListEditorDialog.CUSTOM_ADD, this);
		if (dialog.open() == IDialogConstants.OK_ID) {
			return dialog.getValues();
		}
		return null;
	}

	public String getName() {
		return "Add library from workspace";
	}

	/**
	 * Returns the stripped library name. It returns null when the dialog is cancelled, nothing is
	 * chosen or the name does not match.
	 */
	public String getNewInputValue(Shell parent, IWorkspaceRoot root, String existing) {
		String result = null;
		ResourceSelectionDialog dialog = new ResourceSelectionDialog(getShell(), ResourcesPlugin.getWorkspace()
				.getRoot(), getName());
		dialog.setTitle("Library selection (lib< file>.a)");
		if (dialog.open() == Window.OK) {
			Object[] objects = dialog.getResult();
			String[] files = new String[objects.length];
			// Only the first returned resource is examined, even if several are selected. The
			// array keeps the full result length, so files[0] stays null when that resource is
			// skipped or rejected.
			for (int i = 0; i < Math.min(objects.length, 1); i++) {
				if (objects[i] instanceof IResource) {
					IResource resource = (IResource) objects[i];
					String rawfile = resource.getFullPath().lastSegment();
					// Patch out the lib<library>.a part
					try {
						// Example: libmy_lib.a gives my_lib. libfoo.so and libfoo-2.a fail,
						// because only letters, digits and underscores may sit between lib and .a.
						Pattern libPattern = Pattern.compile("^lib([A-Za-z0-9_]+)\\.a$");
						Matcher m = libPattern.matcher(rawfile);
						if(m.matches()) {
							files[i] = m.group(1);
						} else {
							Reporter.showMessageBox(getName(), String.format("'%s' is not a valid library name", rawfile), MessageDialog.INFORMATION);
						}
					} catch (Exception e) {
    					Activator.getDefault().log(e);
					}
				}
			}
			result = files.length > 0 ? files[0] : null;
		}
		return result;
	}
}
