/*
 * Shows the label and a text field filling the rest of the row; each edit stores the field's text
 * as the value and tells the listeners.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A labelled text field.
 */
public class GadgetText extends GadgetData {
	private Text text;

	public GadgetText(String name, int style, String label, String tip, String value) {
		super(name, style, label, tip, value);
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		int span = createLabel(parent) == null ? columns : columns - 1;
		text = toolkit.createText(parent, value == null ? "" : value, style); //$NON-NLS-1$
		text.setToolTipText(getTip());
		text.setLayoutData(span(span));
		// Added after the initial text is set, so creating the field does not notify.
		text.addModifyListener(e -> changed(text.getText()));
		return text;
	}

	@Override
	public String getWidgetValue() {
		return isCreated() ? text.getText() : value;
	}
}
