/*
 * Builds command-bar controls from a tree of quick-start entries: the section constructor passes
 * each child of the section entry to create(), which recurses through group entries. Group entries
 * with children become drop-down menus on a toolbar, or submenus when already inside a menu, and
 * other entries become push-button link actions. Items added to the same composite share one
 * ToolBarManager, cached in the composite's data under the "Toolbar" key. An entry whose "qstype"
 * option names anything other than "Toolbar" is skipped, and every entry that is shown is marked
 * with setShown().
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.utils.config.IQSEntryInternal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class QSCommandBarSection {
	static class QSCommandBarEntry implements IPropertyChangeListener	{
		/**
		 * Adds the link's push-button action to the composite's shared toolbar manager, plus the
		 * help action when the link has one, then rebuilds and re-packs the composite so it
		 * resizes to fit the new items.
		 */
		QSCommandBarEntry(Composite composite, IQSEntryInternal c)	{
			if (hideIt(c) == false)	{
				c.setShown();
				ToolBarManager tbm = getToolBarManager(composite);
				QSLinkAction	link = new QSLinkAction(((QSEntry)c).getLink(), composite);
				ActionContributionItem linkAction = link.getLinkAction(IAction.AS_PUSH_BUTTON, false);
				tbm.add(linkAction);
				linkAction.getAction().addPropertyChangeListener(this);
				ActionContributionItem helpAction = link.getHelpAction();
				if (helpAction != null) {
					tbm.add(helpAction);
				}
				// update(true) forces the toolbar to rebuild its items, so the contributions just
				// added become visible.
				tbm.update(true);
				composite.pack();
				composite.update();
			}
		}
	 
		/**
		 * Menu variant: adds only the link action, with no help action and no property listener,
		 * and builds the link without a composite.
		 */
		QSCommandBarEntry(IMenuManager parent, IQSEntryInternal c)	{
			if (hideIt(c) == false)	{
				c.setShown();
				IMenuManager mm = parent;			
				QSLinkAction link = new QSLinkAction(((QSEntry)c).getLink(), null);
				ActionContributionItem linkAction = link.getLinkAction(IAction.AS_PUSH_BUTTON, false);
				mm.add(linkAction);
			}
		}
		
		
		/**
		 * An entry is hidden unless its qstype option matches "Toolbar" or is absent.
		 */
		private boolean	hideIt(IQSEntryInternal	c)	{
			return !visibleIn(TOOLBAR, c);
		}


		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(Action.TEXT) == false)	{
				return;
			}
		}		
		/**
		 * A missing option means visible everywhere; the match ignores case, so "toolbar" matches
		 * "Toolbar" but "Menu" does not.
		 */
		public boolean visibleIn(String qsType, IQSEntryInternal entry)	{
			String	type = entry.getOption("qstype"); //$NON-NLS-1$
			if (type != null)	{
				return type.equalsIgnoreCase(qsType);
			}
			return true;
		}
	}
	
	private static final String TOOLBAR = "Toolbar"; //$NON-NLS-1$

static ToolBarManager getToolBarManager(Composite parent)	{
	return getToolBarManager(parent, TOOLBAR);
}

	/**
	 * Creates the manager on first use and stores it on the composite, so later calls with the
	 * same composite and id return the same manager; TB_STYLE only takes effect on that first
	 * call.
	 */
	private static ToolBarManager getToolBarManager(Composite parent, String id)	{
		ToolBarManager tbm = (ToolBarManager) parent.getData(id);
		if (tbm == null)	{
			tbm = new ToolBarManager(TB_STYLE);
			parent.setData(id, tbm);
		}
		return tbm;
	}
	

	/**
	 * Pops up a group's menu just below the drop-down tool item that was clicked.
	 */
	static class DropdownSelectionListener extends SelectionAdapter	{
		private final MenuManager	mm;
		private Menu menu;
		
		public DropdownSelectionListener(MenuManager mm)	{
			this.mm = mm;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			try	{
				final ToolItem item = (ToolItem) event.widget;
				// The menu is rebuilt from the MenuManager on every click, parented to the item's
				// toolbar.
				menu = mm.createContextMenu(item.getParent());

				final Rectangle rect = item.getBounds();
				// Bottom-left corner of the item in toolbar coordinates, e.g. bounds (40, 0, 24,
				// 22) give (40, 22); toDisplay then converts this to the screen coordinates that
				// Menu.setLocation expects.
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = item.getParent().toDisplay(pt);
				menu.setLocation(pt.x, pt.y);
				menu.setVisible(true);
			}
			catch (Exception e)	{
				// Failures are traced instead of thrown, so a click never raises an exception into
				// the SWT event loop.
				Activator.getDefault().trace(e);
			}
		}
	}
	
	private static class QSCommandBarGroup	{
		MenuManager	subMenu;
		
		/**
		 * Toolbar variant: creates the toolbar control from the composite's shared manager and
		 * adds a drop-down item with the entry's tooltip and image, which opens subMenu when
		 * clicked.
		 */
		QSCommandBarGroup(Composite parent, IQSEntryInternal entry, String title)	{			
			subMenu = new MenuManager(entry.getLabel(), entry.getImageDescriptor(), entry.getId());
			ToolBarManager tbm = getToolBarManager(parent);
            ToolBar	tb = tbm.createControl(parent);
            // drop-down tool item that opens the group's menu
            ToolItem ti = new ToolItem(tb, SWT.DROP_DOWN);
            ti.setToolTipText(entry.getTooltip());
            ti.setImage(entry.getImage());
            DropdownSelectionListener listenerOne = new DropdownSelectionListener(subMenu);
            ti.addSelectionListener(listenerOne);
		}		
		
		/**
		 * Nested variant: the group becomes a submenu of the enclosing menu.
		 */
		QSCommandBarGroup(MenuManager	parent, IQSEntryInternal entry, String title)	{			
			subMenu = new MenuManager(entry.getLabel(), entry.getImageDescriptor(), entry.getId());
			parent.add(subMenu);
       }		
		
		/**
		 * create() uses this as the parent of the group's children, so those children always take
		 * the menu branches.
		 */
		Object	getControl()	{
			return subMenu;
		}
	}
	
	private static final int TB_STYLE = SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL;

	public QSCommandBarSection(Composite	parent, QSEntry entry)	{
		IQSEntryInternal[]	entries = entry.getChildren();
		for (IQSEntryInternal c : entries)	{
			create(parent, c, entry.getLabel());
		}
	}

	/**
	 * Always returns null. A group entry with no children produces nothing, and below the top
	 * level every entry ends up in a menu.
	 */
	public Object create(Object parent, IQSEntryInternal entry, String label)	{
		if (entry.getType() == 2)	{	// group entry
		if (entry.getChildren().length > 0)	{
			QSCommandBarGroup group = null;
			if (parent instanceof MenuManager)	{
				group = new QSCommandBarGroup((MenuManager)parent, entry, label);
			}
			else if (parent instanceof Composite)	{
				group = new QSCommandBarGroup((Composite)parent, entry, label);
			}
			else	{
				// The assertion fires only when assertions are enabled; otherwise the entry is
				// dropped silently.
				assert(false);
				return null;
			}
			IQSEntryInternal[]	kids = entry.getChildren();
			for (IQSEntryInternal kid : kids)	{
				create(group.getControl(), kid, entry.getLabel());
			}
			return null;
		}
	}
	else	{
		
		if (parent instanceof IMenuManager)	{
			new QSCommandBarEntry((IMenuManager)parent, entry);
		}
		else if (parent instanceof Composite)	{
			new QSCommandBarEntry((Composite)parent, entry);
		}
		else	{
			// An unsupported parent type is reported through the plug-in's error reporting instead
			// of thrown, and the entry is skipped.
			Activator.getDefault().reportError(String.format("Internal: %s#%s unknown parent type %s", this.getClass().getSimpleName(), "createEntry", parent.getClass().getSimpleName())); //$NON-NLS-1$
		}
		
	}
		return null;
	}

}
