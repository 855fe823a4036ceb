/*
 * Builds a resizable title-area dialog whose area holds the gadget rows. Set the title, message
 * and gadgets before opening, since createDialogArea reads them then. The form toolkit lives only
 * while the dialog is open, and the gadgets' stored values stay readable after close.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A dialog that shows a title, a message and its gadgets; the gadgets keep their values after it closes.
 */
public class GadgetDialog extends TitleAreaDialog {
	private String title;
	private String message;
	private GadgetData[] data;
	private FormToolkit toolkit;

	public GadgetDialog(Shell shell) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setDialogMessage(String message) {
		this.message = message;
	}

	public void setData(GadgetData[] data) {
		this.data = data;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The shell needs a non-null string, so a missing title shows as empty.
		getShell().setText(title == null ? "" : title); //$NON-NLS-1$
		setTitle(title);
		setMessage(message);
		toolkit = new FormToolkit(parent.getDisplay());
		Composite rows = GadgetData.createRows(toolkit, area);
		// The dialog area uses a grid layout, so the rows need grid data to fill it.
		rows.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GadgetData.createControls(toolkit, rows, data);
		return area;
	}

	@Override
	public boolean close() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		return super.close();
	}
}
