package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A push button across the row; pressing it calls buttonPushed with the gadget's id.
 */
public class GadgetPushButton extends GadgetData {
	public GadgetPushButton(String id, String label, String tip) {
		super(id, SWT.PUSH, label, tip, null);
	}

	@Override
	public Button createControl(Composite parent, int columns) {
		Button button = toolkit.createButton(parent, getLabel() == null ? "" : getLabel(), style); //$NON-NLS-1$
		button.setToolTipText(getTip());
		button.setLayoutData(span(columns));
		button.addListener(SWT.Selection, e -> buttonPushed(getName()));
		setControl(button);
		return button;
	}

	/**
	 * Called when the button is pressed
	 */
	public void buttonPushed(String id) {
	}
}
