/*
 * Shows the label, a scrolling multi-select list and a column of Add and Remove buttons; each edit
 * rewrites the value as the items joined by commas and tells the listeners.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * A labelled list of values with buttons to add and remove values; its value is the comma list of the items.
 */
public class GadgetList extends GadgetData {
	private List list;

	public GadgetList(String name, int style, String label, String tip, String[] items) {
		// Items a, b give the value a,b; no items give the empty string.
		super(name, style, label, tip, items == null ? "" : String.join(",", items)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		// The buttons take the last column, so of three columns the list gets one with a label and
		// two without.
		int span = createLabel(parent) == null ? columns - 1 : columns - 2;
		list = new List(parent, style | SWT.V_SCROLL | SWT.MULTI);
		toolkit.adapt(list, true, false);
		// Splitting an empty value would yield one empty item, so it is skipped.
		if (!value.isEmpty()) {
			list.setItems(value.split(",")); //$NON-NLS-1$
		}
		list.setToolTipText(getTip());
		TableWrapData twd = span(span);
		twd.heightHint = 120;
		list.setLayoutData(twd);
		Composite buttons = toolkit.createComposite(parent);
		buttons.setLayout(new GridLayout(1, true));
		Button add = toolkit.createButton(buttons, "Add...", SWT.PUSH); //$NON-NLS-1$
		add.addListener(SWT.Selection, e -> {
			InputDialog dialog = new InputDialog(list.getShell(), getLabel(), getTip(), "", null); //$NON-NLS-1$
			// Cancelled or empty input adds nothing.
			if (dialog.open() == Window.OK && !dialog.getValue().isEmpty()) {
				list.add(dialog.getValue());
				changed(getWidgetValue());
			}
		});
		Button remove = toolkit.createButton(buttons, "Remove", SWT.PUSH); //$NON-NLS-1$
		remove.addListener(SWT.Selection, e -> {
			// With nothing selected no item goes, yet the listeners still hear a change.
			list.remove(list.getSelectionIndices());
			changed(getWidgetValue());
		});
		return list;
	}

	@Override
	public String getWidgetValue() {
		return isCreated() ? String.join(",", list.getItems()) : value; //$NON-NLS-1$
	}
}
