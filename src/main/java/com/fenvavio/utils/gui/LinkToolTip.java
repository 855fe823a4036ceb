package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;

/**
 * The tooltips of a viewer's cells, whose text (the label provider's tooltip text) may hold &lt;a&gt; links that the
 * user can click.
 */
public class LinkToolTip extends ColumnViewerToolTipSupport {
	private final ILinkToolTipListener listener;

	protected LinkToolTip(ColumnViewer viewer, int style, ILinkToolTipListener listener) {
		super(viewer, style, false);
		this.listener = listener;
		setHideOnMouseDown(false);
	}

	/**
	 * Show the link tooltips on the viewer
	 *
	 * @param style the ToolTip style
	 * @param listener hears the clicked links
	 */
	public static void enableFor(ColumnViewer viewer, int style, ILinkToolTipListener listener) {
		new LinkToolTip(viewer, style, listener);
	}

	@Override
	protected Composite createViewerToolTipContentArea(Event event, ViewerCell cell, Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new FillLayout());
		Link link = new Link(comp, SWT.NONE);
		link.setText(getText(event));
		link.setBackground(getBackgroundColor(event));
		comp.setBackground(getBackgroundColor(event));
		link.addListener(SWT.Selection, e -> {
			hide();
			listener.linkSelected(e.text);
		});
		return comp;
	}
}
