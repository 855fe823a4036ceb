/*
 * Shows its text as a wrapping label across the whole row; a null text shows as empty, and the
 * gadget has no name, tip or value.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A line of text across the row.
 */
public class GadgetLabel extends GadgetData {
	public GadgetLabel(int style, String text) {
		super(null, style, text, null, null);
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		Label label = toolkit.createLabel(parent, getLabel() == null ? "" : getLabel(), style | SWT.WRAP); //$NON-NLS-1$
		label.setLayoutData(span(columns));
		return label;
	}
}
