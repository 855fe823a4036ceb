package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A labelled text field with a button that browses for a directory.
 */
public class GadgetBrowseDir extends GadgetBrowse {
	public GadgetBrowseDir(String name, String label, String tip, String[] values, String value, String init) {
		super(name, label, tip, values, value, init);
	}

	@Override
	protected String browse(String start) {
		DirectoryDialog dialog = new DirectoryDialog(getText().getShell());
		dialog.setText(getLabel());
		dialog.setFilterPath(start);
		return dialog.open();
	}
}
