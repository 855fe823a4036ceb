/*
 * Builds a dialog for editing a list of strings: the constructor sets the title and message from
 * the message bundle, then gives the parent dialog one list gadget filled with the caller's
 * strings, and open only delegates to the parent.
 */
package com.fenvavio.quickstart.views.dialogs;

import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class QSListEditorDialog extends GadgetDialog {
	public QSListEditorDialog(Shell shell, String[] data) {
		super(shell);
		super.setDialogTitle(Messages.getString("QSListEditorDialog.0")); //$NON-NLS-1$
		super.setDialogMessage(Messages.getString("QSListEditorDialog.1")); //$NON-NLS-1$
		this.setData(getData(data));
	}

	/**
	 * Wraps the strings in a single bordered list gadget whose two texts come from the message
	 * bundle.
	 */
	private static GadgetData[] getData(String[] data) {
		// Create a GadgetData for conversion to GUI control objects.
		return new GadgetData[] { 
			new GadgetList(null, SWT.BORDER, Messages.getString("QSListEditorDialog.2"), Messages.getString("QSListEditorDialog.3"), data), //$NON-NLS-1$ //$NON-NLS-2$
		};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#open()
	 */
	@Override
	public int open() {
		return super.open();
	}
}
