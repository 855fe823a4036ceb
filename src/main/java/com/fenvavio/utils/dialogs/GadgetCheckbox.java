/*
 * Shows a check box whose own text is the label, so no separate label column is used; its value
 * travels as the string true or false.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box across the row; its value is "true" or "false".
 */
public class GadgetCheckbox extends GadgetData {
	private Button button;

	public GadgetCheckbox(String name, String label, String tip, boolean checked) {
		super(name, SWT.CHECK, label, tip, Boolean.toString(checked));
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		button = toolkit.createButton(parent, getLabel() == null ? "" : getLabel(), style); //$NON-NLS-1$
		button.setToolTipText(getTip());
		// Any value other than true, ignoring case, leaves the box unchecked.
		button.setSelection(Boolean.parseBoolean(value));
		button.setLayoutData(span(columns));
		// Each toggle stores the new state as text and tells the listeners.
		button.addListener(SWT.Selection, e -> changed(Boolean.toString(button.getSelection())));
		return button;
	}

	@Override
	public String getWidgetValue() {
		return isCreated() ? Boolean.toString(button.getSelection()) : value;
	}
}
