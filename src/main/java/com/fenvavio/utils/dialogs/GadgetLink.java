/*
 * Shows its text as a link widget across the row, where tagged parts can be clicked; each click
 * goes to the given listener, or nowhere when it is null.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * A text with &lt;a&gt; links across the row; the listener hears the selected link (event.text).
 */
public class GadgetLink extends GadgetData {
	private final Listener listener;

	public GadgetLink(int style, String name, String text, Listener listener) {
		super(name, style, text, null, null);
		this.listener = listener;
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		Link link = new Link(parent, style);
		link.setText(getLabel() == null ? "" : getLabel()); //$NON-NLS-1$
		link.setLayoutData(span(columns));
		// Gives the link the form's colours without focus or keyboard tracking.
		toolkit.adapt(link, false, false);
		if (listener != null) {
			link.addListener(SWT.Selection, listener);
		}
		return link;
	}
}
