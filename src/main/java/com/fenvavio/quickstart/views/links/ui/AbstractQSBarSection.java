/*
 * Builds the SWT controls for one quickstart section from its tree of entries and keeps them in
 * step with action changes. The constructor creates a row-layout composite, asks the subclass to
 * create each child entry and the section's bar, and then packs it. Entries of type 2 become
 * groups: a MenuManager that is either nested in a parent menu or shown as a dropdown tool item
 * opening that menu. As a property-change listener, the section walks its controls on "text" or
 * "enabled" events and refreshes tool items and hyperlinks that carry an ActionContributionItem.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.config.IQSEntryInternal;
import com.fenvavio.utils.general.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public abstract class AbstractQSBarSection implements IPropertyChangeListener {
	/**
	 * Opens the menu manager's menu below the tool item that was clicked.
	 */
	static class DropdownSelectionListener extends SelectionAdapter {
		private final MenuManager mm;
		private Menu menu;

		public DropdownSelectionListener(MenuManager mm) {
			this.mm = mm;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Dropdown menu
			try {
				ToolItem item = (ToolItem) event.widget;
				// A fresh context menu is created on each click, and its position is the item's
				// bottom-left corner converted to display coordinates.
				this.menu = this.mm.createContextMenu(item.getParent());
	
				Rectangle rect = item.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = item.getParent().toDisplay(pt);
				this.menu.setLocation(pt.x, pt.y);
				this.menu.setVisible(true);
			} catch(Exception e) {
				Activator.getDefault().trace(e);
			}
		}
	}

	/**
	 * Holds the link actions keyed by an object chosen by subclasses; find searches every list in
	 * it.
	 */
	protected Map<Object, List<QSLinkAction>> fQSLinkActions = new HashMap<Object, List<QSLinkAction>>();
	protected final Composite composite;
	protected ScrolledForm form;

	/**
	 * Children are created before createBar, so the subclass sees the entries already in place
	 * when it builds the section's bar.
	 */
	protected Composite createComposite(Composite parent, IQSEntryInternal section, boolean expand, int rowType) {
		final Composite result = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(rowType);
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.wrap = false;
		// Zero spacing is used everywhere except Windows, where the layout's default spacing is
		// kept.
		if(!Utils.isWindows())
			layout.spacing = 0;
		
		result.setLayout(layout);

		for(IQSEntryInternal entry : section.getChildren()) {
			create(result, entry, section.getLabel(), IAction.AS_PUSH_BUTTON);
		}
		
		createBar(result, parent, section, expand);
		result.layout();
		result.pack();
		return result;
	}
	
	public AbstractQSBarSection(Composite parent, IQSEntryInternal section, boolean expand, int rowType) {
		composite = createComposite(parent, section, expand, rowType);
	}
	
	/**
	 * form is stored before the composite is built, so subclass calls made during construction can
	 * already use it.
	 */
	public AbstractQSBarSection(ScrolledForm parent, IQSEntryInternal section, boolean expand, int rowType) {
		form = parent;
		composite = createComposite(parent.getBody(), section, expand, rowType);
	}
	
	/**
	 * Returns the group's MenuManager for type 2 entries and null for plain entries, which are
	 * handed to createEntry with the given style.
	 */
	public Object create(Object parent, IQSEntryInternal entry, String title, int style) {
		// type 2 is a group of entries
		if (entry.getType() == 2) {
			Object group = createGroup(parent, entry, title);

			for (IQSEntryInternal kid : entry.getChildren()) {
				// Children of a group that has a tool become radio buttons; otherwise they take
				// the group's own style.
				create(group, kid, entry.getLabel(), entry.getTool() != null ? IAction.AS_RADIO_BUTTON : entry.getStyle());
			}

			return group;
		} else {
			createEntry(parent, entry, style);

			return null;
		}
	}
	
	protected abstract ToolBar createBar(Composite parent);
	
	protected abstract void createBar(Object parent, Composite parentComposite, IQSEntryInternal section, boolean expand);
	
	protected abstract void createEntry(Object parent, IQSEntryInternal entry, int style);
	
	/**
	 * Returns the new submenu in all cases: nested in a parent MenuManager, or shown through a new
	 * dropdown item when the parent is a Composite; for any other parent it is returned without
	 * being attached.
	 */
	protected Object createGroup(Object parent, IQSEntryInternal group, String title) {
		MenuManager subMenu = new MenuManager(group.getLabel(), group.getImageDescriptor(), group.getId());
		Composite lComposite = null;
		MenuManager mainMenu = null;

		if (parent instanceof MenuManager) {
			mainMenu = (MenuManager) parent;
			mainMenu.add(subMenu);
		} else if (parent instanceof Composite) {
			mainMenu = subMenu;
			lComposite = (Composite) parent;
		}

		if (lComposite != null) {
			ToolBar tb = createBar(lComposite);
			ToolItem ti = new ToolItem(tb, SWT.DROP_DOWN);
			if(showEntryText(group))
			{
				ti.setText(group.getLabel());
			}
			ti.setToolTipText(group.getTooltip());
			ti.setImage(group.getImage());

			// Add listener to dropdown item
			DropdownSelectionListener listenerOne = new DropdownSelectionListener(mainMenu);
			ti.addSelectionListener(listenerOne);
		}

		return subMenu;
	}
	
	protected Image getImage(String img) {
		return Activator.getDefault().getImage(img);
	}
	
	/**
	 * Recurses into nested composites, so controls at any depth are updated, and lays out each
	 * composite after its children.
	 */
	private static void propertyChange(Composite parent, PropertyChangeEvent event) {
		
		for(Control kid : parent.getChildren()) {
			// Toolbar items react only to "text"; "enabled" is handled only for hyperlinks.
			if(kid instanceof ToolBar && "text".equals(event.getProperty())) {
				ToolBar tb = (ToolBar) kid;
				for(ToolItem element : tb.getItems()) {
	
					if (element.getData() instanceof ActionContributionItem) {
						ActionContributionItem aci = ((ActionContributionItem) element.getData());
						// update the item so the new text is set.
						aci.update("text");
					}				
				}
			} else if(kid instanceof ImageHyperlink) {
				Object data = kid.getData();
				if(data != null && data instanceof ActionContributionItem) {
					ActionContributionItem aci = (ActionContributionItem) data;
					if("text".equals(event.getProperty())) {
						((ImageHyperlink) kid).setText(aci.getAction().getText());
					} else if("enabled".equals(event.getProperty())) {
						kid.setEnabled(aci.isEnabled());
					}
				}
			} else if(kid instanceof Composite) {
				propertyChange((Composite) kid, event);
			}
		}
		
		// redo the layout.
		parent.layout();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Other properties are ignored, and a disposed composite is left alone, since touching
		// disposed widgets would fail.
		if(!"text".equals(event.getProperty()) && !"enabled".equals(event.getProperty())) {
			return;
		}
		
		if(composite.isDisposed()) {
			return;
		}
		
		propertyChange(composite, event);
	}
	
	protected abstract boolean showEntryText(IQSEntryInternal entry);
	
	/**
	 * An entry without a "qstype" option is visible in every quickstart type; otherwise the match
	 * is case-insensitive.
	 */
	public boolean visibleIn(String qsType, IQSEntryInternal entry) {
		String type = entry.getOption("qstype");
		if(type != null) {
			return type.equalsIgnoreCase(qsType);
		} else {
			return true;
		}
		
	}
	/**
	 * The manager is cached in the composite's data, so the composite's data must be null or a
	 * ToolBarManager; a second call reuses the same toolbar.
	 */
	protected ToolBarManager getToolBarManager(Composite parComposite, int type) {
		ToolBarManager tbm = (ToolBarManager) parComposite.getData();
		if (tbm == null) {

			// Create ToolBar and ToolBarManager so that we can add
			// ActionContentItems to the button
			ToolBar tb = new ToolBar(parComposite, type);
			tbm = new ToolBarManager(tb);
			parComposite.setData(tbm);
		}
		return tbm;
	}
	
	public Composite getControl() {
		return composite;
	}
	
	/**
	 * Returns the first link with that id in the map's iteration order, or null for a null or
	 * unknown id.
	 */
	public AbstractQSLink find(String id) {
		if(id != null) {
			for (Map.Entry<Object, List<QSLinkAction>> entry : this.fQSLinkActions.entrySet()) {
				for(QSLinkAction qsLinkAction : entry.getValue()) {
					if(id.equals(qsLinkAction.getQsLink().getId())) {
						return qsLinkAction.getQsLink();
					}
				}
			}
		}
		
		return null;
	}
}
