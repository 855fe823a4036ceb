package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * A labelled text field with a button that browses for a file.
 */
public class GadgetBrowse extends GadgetData {
	protected final String[] values;
	protected final String init;
	private Text text;

	/**
	 * @param values the file name filters (may be null)
	 * @param init where browsing starts (may be null)
	 */
	public GadgetBrowse(String name, String label, String tip, String[] values, String value, String init) {
		super(name, SWT.BORDER, label, tip, value);
		this.values = values;
		this.init = init;
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		int span = createLabel(parent) == null ? columns - 1 : columns - 2;
		text = toolkit.createText(parent, value == null ? "" : value, style); //$NON-NLS-1$
		text.setToolTipText(getTip());
		text.setLayoutData(span(span));
		text.addModifyListener(e -> changed(text.getText()));
		Button button = toolkit.createButton(parent, "Browse...", SWT.PUSH); //$NON-NLS-1$
		button.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE));
		button.addListener(SWT.Selection, e -> {
			String chosen = browse(text.getText().isEmpty() ? init : text.getText());
			if (chosen != null) {
				text.setText(chosen);
			}
		});
		return text;
	}

	/**
	 * @return what the user chose, null when cancelled
	 */
	protected String browse(String start) {
		FileDialog dialog = new FileDialog(text.getShell(), SWT.OPEN);
		dialog.setText(getLabel());
		if (values != null) {
			dialog.setFilterExtensions(values);
		}
		if (start != null) {
			dialog.setFileName(start);
		}
		return dialog.open();
	}

	protected Text getText() {
		return text;
	}

	@Override
	public String getWidgetValue() {
		return isCreated() ? text.getText() : value;
	}
}
