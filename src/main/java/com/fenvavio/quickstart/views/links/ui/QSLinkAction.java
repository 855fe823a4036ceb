/*
 * Wraps one AbstractQSLink as JFace actions: a link action built on first request and an optional
 * help action, each held in an ActionContributionItem. The link action takes its enablement from
 * the link, and for non-radio styles its checked state too. refresh copies the link's enablement,
 * checked state, tooltip and label into the built action. The wrapper registers with the link as
 * an event listener when constructed and refreshes on selection events that the link accepts.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class QSLinkAction implements IGenericListener {
	final AbstractQSLink qsLink;

	public enum LinkAction {LINK, HELP};

	protected static Image getImage(String img) {
		return Activator.getDefault().getImage(img);
	}

	/**
	 * Null until getLinkAction runs; refresh does nothing before then.
	 */
	ActionContributionItem 		toolAction = null;
	private ActionContributionItem helpAction = null;

	/**
	 * Style from the latest getLinkAction call; refresh reads it to decide whether to copy the
	 * link's checked state.
	 */
	private int style;
	
	public AbstractQSLink getQsLink(){
		return qsLink;
	}
	
	/**
	 * The composite is handed to the link along with this listener; menu entries pass null.
	 */
	public QSLinkAction(AbstractQSLink qsLink, Composite parent) {
		this.qsLink = qsLink;
		// if the link want to know about explorer selection events
		qsLink.addEventListener(this, parent);
	}

	/**
	 * Refreshes only when the event carries the selection flag and setSelection reports that the
	 * link took the selection; only in that case is eventObject cast to IStructuredSelection.
	 */
	@Override
	public void eventHappened(int eventFlags, Object eventObject) {
		// flag 2: selection changed
		if ((eventFlags & AbstractQSLink.EVENT_FLAG_SELECTION) != 0 && qsLink.setSelection((IStructuredSelection)eventObject)) {
			refresh();
		}
	}

	/**
	 * Cached after the first success. When the link lacks FLAG_SHOW_HELP it returns null and
	 * checks the flags again on the next call. Cheat-sheet help gets a cheat-sheet icon, other
	 * help a help icon, and both take the link's tooltip.
	 */
	public ActionContributionItem getHelpAction() {
		if (helpAction == null) {
			Action action = null;
			int flags = qsLink.getFlags();
			if ((flags & AbstractQSLink.FLAG_SHOW_HELP) != 0) {
				action = new Action() {
					@Override
					public void run() {
						qsLink.invokeHelp();
					}
				};
				if ((flags & AbstractQSLink.FLAG_HELP_IS_CHEATSHEET) != 0) {
					action.setImageDescriptor(ImageDescriptor.createFromImage(getImage("cheatsheet_obj")));
					action.setToolTipText(qsLink.getTooltip());
				}
				else {
					action.setImageDescriptor(ImageDescriptor.createFromImage(getImage("help")));
					action.setToolTipText(qsLink.getTooltip());
				}
			}
			if (action != null)
				helpAction = new ActionContributionItem(action);
		}
		return helpAction;
	}

	/**
	 * Built once: later calls return the first item and ignore their checked value, though each
	 * call still records its style in the field. run, runWithEvent and isChecked use the style of
	 * the first call.
	 */
	public ActionContributionItem getLinkAction(int style, boolean checked) {
		this.style = style;
		if (toolAction == null) {
			Action action = new Action(qsLink.getFormattedLabel(), style) {// no need to check for group disablement; group will not have QSLinkAction
				// A radio action runs the link only when it is the checked one, so the old radio
				// item losing its selection does nothing; any other style always runs it.
				@Override
				public void run() {	
					// if it is a radio button and checked or if it is not a radio button
					if (style == IAction.AS_RADIO_BUTTON && isChecked())
						qsLink.linkSelected();
					else
						if (style != IAction.AS_RADIO_BUTTON)
							qsLink.linkSelected();
				}
				@Override
				public void runWithEvent(Event e) {
					if (style == IAction.AS_RADIO_BUTTON && isChecked())
						qsLink.linkSelected(e);
					else
						if (style != IAction.AS_RADIO_BUTTON)
							qsLink.linkSelected(e);
				}
				// Radio items keep their own checked state; other styles mirror the link.
				@Override
				public boolean isChecked() {
					if (style == IAction.AS_RADIO_BUTTON)
						return super.isChecked();
					return qsLink.isChecked();
				}
				@Override
				public boolean isEnabled() {
					if (!qsLink.isEntryEnabled() || !qsLink.isEnabled())
						return false;
					return true;
				}
			};
			String tooltip = qsLink.getTooltip(); 
			action.setToolTipText(tooltip);
			action.setId(qsLink.getId());
			// Stores the computed enablement in the action's own state, which refresh later
			// overwrites.
			action.setEnabled(action.isEnabled());
			action.setChecked(checked);
			// For non-radio styles the starting checked value is pushed into the link, because
			// isChecked reads it from there.
			if (style != IAction.AS_RADIO_BUTTON)
				qsLink.setChecked(checked);
			Image img = qsLink.getImage();
			if (img != null)
				action.setImageDescriptor(ImageDescriptor.createFromImage(img));
			toolAction = new ActionContributionItem(action);
		}
		return toolAction;
	}

	/**
	 * Update the menu/tool item state if needed
	 */
	public void refresh() {
		// Before getLinkAction has run nothing exists yet, so the call does nothing.
		if (toolAction != null) {
			IAction action = toolAction.getAction();
			action.setEnabled(qsLink.isEntryEnabled() && qsLink.isEnabled());
			if (style != IAction.AS_RADIO_BUTTON)
				action.setChecked(qsLink.isChecked());
			action.setToolTipText(qsLink.getTooltip());
			// An entry that is not enabled gets a product-name suffix, so "Run" becomes "Run (not
			// supported in <product name>)".
			String label = qsLink.getFormattedLabel();
			if (!qsLink.isEntryEnabled())
				label = String.format("%1$s (not supported in %2$s)", label, ProductConfiguration.getProductName(true));
			action.setText(label);
		}
	}
}
