package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Starts a titled group that holds the gadgets up to the group's end, which is a GadgetGroup without a title.
 */
public class GadgetGroup extends GadgetData {
	/**
	 * Start a group
	 */
	public GadgetGroup(String title) {
		super(null, SWT.NONE, title, null, null);
	}

	/**
	 * End the group
	 */
	public GadgetGroup() {
		this(null);
	}

	public boolean isEnd() {
		return getLabel() == null;
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		Group group = new Group(parent, style);
		group.setText(getLabel());
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = COLUMNS;
		group.setLayout(layout);
		group.setLayoutData(span(columns));
		toolkit.adapt(group);
		return group;
	}
}
