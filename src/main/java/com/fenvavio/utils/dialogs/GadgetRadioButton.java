/*
 * Splits its comma list into choices, lays out the label and one radio button per choice in a row,
 * and stores the chosen choice as the value.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * A labelled choice of one of a comma list of values, one radio button each; the first is chosen at first.
 */
public class GadgetRadioButton extends GadgetData {
	private final String[] choices;

	public GadgetRadioButton(String name, int style, String label, String tip, String value) {
		// Value a,b,c gives the choices a, b, c and the starting value a.
		super(name, style, label, tip, value == null ? null : value.split(",")[0]); //$NON-NLS-1$
		choices = value == null ? new String[0] : value.split(","); //$NON-NLS-1$
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		createLabel(parent);
		Composite buttons = createFormHolder(parent, choices.length);
		((TableWrapData) buttons.getLayoutData()).colspan = getLabel() == null ? columns : columns - 1;
		for (String choice : choices) {
			Button button = toolkit.createButton(buttons, choice, SWT.RADIO | style);
			button.setToolTipText(getTip());
			// Checks the stored value's button, so a re-created gadget shows the last choice.
			button.setSelection(choice.equals(value));
			button.addListener(SWT.Selection, e -> {
				// Radio buttons also fire when unchecked; only the newly checked one reports.
				if (button.getSelection()) {
					changed(choice);
				}
			});
		}
		return buttons;
	}
}
