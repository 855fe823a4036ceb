/*
 * Shows the label, then a combo box filled with the items that takes the rest of the row; edits
 * and selections store the combo's text as the value.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A labelled choice of one of its items.
 */
public class GadgetCombo extends GadgetData {
	private final String[] items;
	private Combo combo;

	public GadgetCombo(String name, int style, String label, String tip, String[] items, String initial) {
		super(name, style, label, tip, initial);
		this.items = items;
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		// With three columns, a label leaves two for the combo; without one it gets all three.
		int span = createLabel(parent) == null ? columns : columns - 1;
		combo = new Combo(parent, style);
		combo.setItems(items);
		combo.setText(value == null ? "" : value); //$NON-NLS-1$
		combo.setToolTipText(getTip());
		combo.setLayoutData(span(span));
		toolkit.adapt(combo, true, false);
		// Added after setText, so filling the combo does not notify.
		combo.addModifyListener(e -> changed(combo.getText()));
		return combo;
	}

	@Override
	public String getWidgetValue() {
		return isCreated() ? combo.getText() : value;
	}
}
