/*
 * Builds one collapsible form section of quickstart links: a titled section with a twistie whose
 * client holds an image hyperlink per entry, optionally beside a large image label that runs the
 * first such entry. createGroup always returns a submenu and shows the group either as a drop-down
 * button on a toolbar in the section title (groups with a tool) or as a hyperlink that pops that
 * submenu up. createEntry turns an entry into a menu action when its parent is a menu manager and
 * into a hyperlink when its parent is a composite. Every QSLinkAction made is kept in
 * fQSLinkActions under its parent, and the drop-down actions follow group refresh events from the
 * workbench event broker.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.links.ui.IQSEntry;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.utils.QSEntryRefreshData;
import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.config.IQSEntryInternal;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.osgi.service.event.EventHandler;

public class QSExpandBarSection extends AbstractQSBarSection {
	/**
	 * Key passed to visibleIn when deciding whether an entry is shown in this section.
	 */
	private static final String NAME = "ExpandBar";

	/**
	 * Drop-down tool action for a group; its enablement follows the enablement of the group's children.
	 */
	private static class CustomActionForGroup extends Action implements EventHandler {
		private final IQSEntryInternal group;

		/**
		 * The group id given to super is only the initial action text; createGroup replaces it
		 * with the group label.
		 */
		public CustomActionForGroup(IQSEntryInternal group , int style) {
			super(group.getId(), style);
			this.group=group;

			IEventBroker eventBroker = PlatformUI.getWorkbench().getService(IEventBroker.class);
			eventBroker.subscribe("qsEntryRefresh", this);
		}

		@Override
		public void handleEvent(org.osgi.service.event.Event event) {
			Object data = event.getProperty(IEventBroker.DATA);
			if(data instanceof QSEntryRefreshData) {
				QSEntryRefreshData refreshData=(QSEntryRefreshData) data;
				if(group.getId().equals(refreshData.id()) && group.getOption("childEnablementDependent") != null) {
					boolean enabled = true;
					// update enablement of the button based on sub enablement
					for(IQSEntryInternal child : group.getChildren()) {
						if(child instanceof QSEntry) {
							enabled = enabled && ((QSEntry)child).getLink().isEnabled();
						}
					}
					// set the enablement of the button
					setEnabled(enabled);
				}
			}
		}
	}

	private FormToolkit toolkit;
	private Section sectionComp;
	/**
	 * Created on the first group with a tool and shared by every later one, so all drop-down
	 * buttons sit on one toolbar in the section title.
	 */
	private ToolBarManager toolBarManager;
	private ToolBar toolbar;
	/**
	 * Set only when the section has a big image; entries then go here instead of straight into the
	 * section client.
	 */
	private Composite container;

	// the big image label triggers the first link entry only
	private boolean initialized = false;
	/**
	 * Non-null only with a big image.
	 */
	private Label buttonLabel;

	/**
	 * Passes expand=true, which only seeds the EXPANDED style bit; createComposite finally sets
	 * expansion from the entry's isCollapsed flag.
	 */
	public QSExpandBarSection (ScrolledForm parent, IQSEntryInternal section){
		super(parent,  section, true, SWT.VERTICAL);
	}
	/**
	 * Returns the Section as the bar's control, or null when the shared form toolkit is missing.
	 * toolkit, sectionComp, container and buttonLabel must be set before createEntry and
	 * createGroup use them, which is why the children are created only after the client layout is
	 * in place.
	 */
	@Override
	protected Composite createComposite(Composite composite, IQSEntryInternal section, boolean expand,  int style) {
		toolkit = QuickstartView.getToolkit();
		if (toolkit == null) {
			// the toolkit should not be null at this point, so report the error and return null
			String msg = String.format("QS bar creation failed: %s#%s form-toolkit not available", this.getClass().getSimpleName(), "createBar");
			Activator.getDefault().reportError(msg);
			return null;
		}

		int SECTION_STYLE = Section.TITLE_BAR | Section.TWISTIE | (expand?Section.EXPANDED:0);
		sectionComp = toolkit.createSection(composite, SECTION_STYLE);

		sectionComp.setText(section.getLabel());
		sectionComp.setToolTipText(section.getTooltip());
		sectionComp.setLayout(createLayout());
		sectionComp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));

		//the client has a one row, 2 columns layout if the section has a big image
		//otherwise it has only one column layout
		Composite expandableClientComposite = toolkit.createComposite(sectionComp, SWT.NONE);
		// Two columns: the big image label on the left, which does not grab width, and the entry
		// container on the right, which takes all spare space.
		if (section.getBigImage() != null) {
			expandableClientComposite.setLayout(new GridLayout(2, false));

			//now add the container that will hold the big image label
			Composite c = toolkit.createComposite(expandableClientComposite);
			c.setLayout(createLayout());
			c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
			buttonLabel = new Label(c, SWT.NONE);
			buttonLabel.setImage(section.getBigImage());
			buttonLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
			buttonLabel.setData(Utils.SWTBOT_KEY, section.getId());
			// Cursors built with new must be disposed, so both are released together with the
			// label below; the hand shows only while the pointer is over the image.
			final Cursor cursorHand=new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
			final Cursor cursorArrow=new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
			buttonLabel.addMouseTrackListener(new MouseTrackListener() {
				@Override
				public void mouseHover(MouseEvent e) {
				}
				@Override
				public void mouseExit(MouseEvent e) {
					buttonLabel.setCursor(cursorArrow);
				}
				@Override
				public void mouseEnter(MouseEvent e) {
					buttonLabel.setCursor(cursorHand);					
				}
			});
			buttonLabel.addDisposeListener(e-> {
				cursorHand.dispose();
				cursorArrow.dispose();
			});
			//the container where the entries of the section will be added
			container = toolkit.createComposite(expandableClientComposite);
			container.setLayout(createLayout());
			container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		else { //no image
			//in this case we have only one column
			expandableClientComposite.setLayout(createLayout());
		}
		expandableClientComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		sectionComp.setClient(expandableClientComposite);

		// Children go into the image-side container when one exists, otherwise straight into the
		// client, and every direct child uses push-button style.
		for (IQSEntryInternal entry: section.getChildren()) {
			create(container != null ? container : expandableClientComposite, entry, section.getLabel(), IAction.AS_PUSH_BUTTON);
		}
		sectionComp.layout();
		sectionComp.pack();
		// Expanding or collapsing changes the section's height, so the enclosing scrolled form
		// must reflow or its scroll bounds would be stale.
		sectionComp.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				form.reflow(true);
			}
		});
		sectionComp.setExpanded(!section.isCollapsed());
		return sectionComp;
	}
	/**
	 * Zeroes every margin and spacing so nested composites add no padding; the GridLayout keeps
	 * its default of one column.
	 */
	private GridLayout createLayout() {
    	GridLayout layout=new GridLayout();
    	layout.marginBottom=0;
        layout.marginHeight=0;
        layout.marginLeft=0;
        layout.marginRight=0;
        layout.marginTop=0;
        layout.marginWidth=0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing=0;
        return layout;
    }
	/**
	 * Only asserts; with assertions disabled, as the JVM does by default, it quietly returns null.
	 */
	@Override
	protected ToolBar createBar(Composite parent) {
		assert(false); //should not be called for this section
		return null;
	}
	/**
	 * Only asserts; this section builds its content in createComposite instead.
	 */
	@Override
	protected void createBar(Object parent, Composite composite, IQSEntryInternal section, boolean multiSection) {
		assert(false); //should not be called for this section
	}
	/**
	 * Handles three kinds of parent: a menu manager gets a menu action, a composite gets an image
	 * hyperlink, and anything else is reported as an internal error. Both working paths add the
	 * QSLinkAction to the list fQSLinkActions keeps for that parent, creating the list on first
	 * use.
	 */
	@Override
	protected void createEntry(Object parent, IQSEntryInternal entry, int style) {
		if (!visibleIn(NAME, entry)) {
			return;
		}
		if (parent instanceof IMenuManager) {
			IMenuManager menuManager = (IMenuManager)parent;
			QSLinkAction link = new QSLinkAction(((QSEntry)entry).getLink(), null);
			List<QSLinkAction> list = new ArrayList<>();
			if (fQSLinkActions.containsKey(parent))
				list = fQSLinkActions.get(parent);
			else
				fQSLinkActions.put(parent, list);
			list.add(link);
			// Only the first action added to a given menu starts checked, because the list size is
			// 1 right after its add: entries A, B, C get checked true, false, false.
			ActionContributionItem linkAction = link.getLinkAction(style, list.size() == 1);
			menuManager.add(linkAction);
		}
		else
			if (parent instanceof Composite) {
				final ImageHyperlink ilink = toolkit.createImageHyperlink((Composite)parent, SWT.NO_FOCUS);
				ilink.addTraverseListener(new TraverseListener() {
					@Override
					public void keyTraversed(TraverseEvent e) {
						// we don't want to exit the hyperlinks when shift-tab is clicked
					}
				});

				ilink.setUnderlined(false);
				final QSLinkAction link = new QSLinkAction(((QSEntry)entry).getLink(), (Composite)parent);
				List<QSLinkAction> list = new ArrayList<>();
				if (fQSLinkActions.containsKey(parent))
					list = fQSLinkActions.get(parent);
				else
					fQSLinkActions.put(parent, list);
				list.add(link);
				// Hyperlink entries always use push-button style and start unchecked, whatever
				// style was passed in.
				final ActionContributionItem linkAction = link.getLinkAction(IAction.AS_PUSH_BUTTON, false);
				linkAction.setMode(ActionContributionItem.MODE_FORCE_TEXT);
				// The section is registered as a property listener, so changes to the action, such
				// as the enablement set by QSLinkAction.refresh, are delivered to it.
				linkAction.getAction().addPropertyChangeListener(this);
				final AbstractQSLink qsLink=link.getQsLink();
				ilink.setText(qsLink.getFormattedLabel());
				ilink.setToolTipText(qsLink.getTooltip());
				final Image img=qsLink.getImage();
				ilink.setImage(img);
				// The contribution item goes in the widget's default data slot; the keyed SWTBot
				// id below does not overwrite it.
				ilink.setData(linkAction);
				ilink.setData(Utils.SWTBOT_KEY, entry.getId());

				ilink.addHyperlinkListener(new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						// With Shift held, the modifiers are handed on in an Event through
						// runWithEvent; otherwise the plain run is used.
						if ((e.getStateMask() & SWT.SHIFT) != 0) {
							Event event=new Event();
							event.stateMask=e.getStateMask();
							linkAction.getAction().runWithEvent(event);
						} else
							linkAction.getAction().run();
					}
				});
				// Runs once per section: the first composite entry that passes the visibility
				// check binds the big image label, and later entries skip this. Without a big
				// image buttonLabel stays null and nothing is bound.
				if (buttonLabel != null && !initialized) {
					buttonLabel.addMouseListener(new MouseListener() {
						@Override
						public void mouseUp(MouseEvent e) {
							// nothing for now
						}

						// Acts on press rather than release, only while this entry's action is
						// enabled, and forwards Shift the same way as the hyperlink listener.
						@Override
						public void mouseDown(MouseEvent e) {
							// if this button is enabled
							if (linkAction.isEnabled())
								if ((e.stateMask & SWT.SHIFT) != 0) {
									Event event=new Event();
									event.stateMask=e.stateMask;
									linkAction.getAction().runWithEvent(event);
								} else
									linkAction.getAction().run();
						}

						@Override
						public void mouseDoubleClick(MouseEvent e) {
							// nothing for now
						}
					});
					buttonLabel.setToolTipText(qsLink.getTooltip());
					initialized = true;
				}
				// perform the enablement
				ilink.setEnabled(linkAction.getAction().isEnabled());
				((Composite)parent).pack();

			}
			else {
				String msg = String.format("Internal: %s#%s unknown parent type %s", this.getClass().getSimpleName(), "createEntry", parent.getClass().getSimpleName());
				Activator.getDefault().reportError(msg);
			}
	}
	@Override
	protected boolean showEntryText(IQSEntryInternal entry) {
		return true; //always show the text next to icons
	}
	/**
	 * Always returns the group's MenuManager. The parent decides how it is shown: nested inside a
	 * parent MenuManager, as a toolbar drop-down when the group has a tool, or otherwise as a
	 * hyperlink that opens the submenu.
	 */
	@Override
	protected Object createGroup(Object parent, final IQSEntryInternal group, String string) {
		final MenuManager subMenu = new MenuManager(group.getLabel(), group.getImageDescriptor(), group.getId());
		subMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// updateAll(true) refreshes every item before the menu opens. The loop then writes
				// each action's computed checked state back into the action and tags each item's
				// widget with its id for SWTBot.
				manager.updateAll(true);
				if (manager.getItems() == null)
					return;
				for (IContributionItem item : manager.getItems()) {
					if (item instanceof ActionContributionItem) {
						// Failures are logged one item at a time, so one bad item does not stop
						// the rest from being updated.
						try {
							ActionContributionItem currentItem=(ActionContributionItem)item;
							// For a non-radio QSLinkAction, isChecked asks the link, so setting
							// the value back stores the link's current state in the menu item.
							currentItem.getAction().setChecked(currentItem.getAction().isChecked());
							item.update();
							Widget widget = ((ActionContributionItem) item).getWidget();
							if (widget != null) {
								widget.setData(Utils.SWTBOT_KEY, item.getId());
							}
						} catch (Exception e) {
							Reporter.log(e);
						}
					}
				}
			}
		});
		if (parent instanceof MenuManager) {
			MenuManager mainMenu=(MenuManager) parent;
			mainMenu.add(subMenu);
		} else
			if (parent instanceof Composite) {
				if (group.getTool() != null) {
					// The toolbar becomes the section's text client, so sectionComp must already
					// exist when the first tool group is created.
					if (toolbar == null || toolBarManager == null) {
						toolBarManager = new ToolBarManager(SWT.FLAT);
						toolbar = toolBarManager.createControl(sectionComp);
						toolbar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
						sectionComp.setTextClient(toolbar);
					}
					// The main button runs the child that lastSelected accepts, testing children
					// in order so the first match wins; with no match it runs the first child.
					final Action action = new CustomActionForGroup(group, IAction.AS_DROP_DOWN_MENU) {
						@Override
						public void run() {
							// prefer the last selected entry
							for (IQSEntryInternal child : group.getChildren()) {
								if ((child instanceof QSEntry) && ((IQSEntry) group).lastSelected((QSEntry)child)) {
									((QSEntry)child).getLink().linkSelected(true);
									return ;		// exit
								}
							}

							// OK - take the first entry
							if (group.getChildren().length != 0) {
								((QSEntry)group.getChildren()[0]).getLink().linkSelected(true);
							}
						}
					};

					action.setToolTipText(group.getTooltip());
					action.setText(group.getLabel());
					action.setImageDescriptor(group.getImageDescriptor());
					// Only the Control variant supplies a menu: the drop-down arrow opens the
					// group's submenu as a context menu on the toolbar.
					action.setMenuCreator(new IMenuCreator() {
						@Override
						public Menu getMenu(Menu parent) {
							return null;
						}
						@Override
						public Menu getMenu(Control parent) {
							return subMenu.createContextMenu(parent);
						}
						@Override
						public void dispose() {
						}

					});
					// The tooltip is chosen each time the pointer enters the toolbar. It starts as
					// the group tooltip, is replaced by the first child's link tooltip, and then
					// by that of the last child lastSelected accepts. Each tool group adds its own
					// listener to the shared toolbar, so one entry updates every group button.
					toolbar.addMouseTrackListener(new MouseTrackAdapter() {
						@Override
						public void mouseEnter(MouseEvent e) {
							String tooltip= group.getTooltip();
							if (group.getChildren().length != 0) {
								tooltip= ((QSEntry)group.getChildren()[0]).getLink().getTooltip();
							}
							// to return the tool tip for the last selected entry
							for (IQSEntryInternal child : group.getChildren())
								if ((child instanceof QSEntry) && ((IQSEntry) group).lastSelected((QSEntry)child))
									tooltip= ((QSEntry)child).getLink().getTooltip();
							action.setToolTipText(tooltip);
						}
					});
					// Undoes the subscribe made in CustomActionForGroup's constructor once the
					// toolbar is disposed.
					toolbar.addDisposeListener(e -> PlatformUI.getWorkbench().getService(IEventBroker.class).unsubscribe((EventHandler) action));
					toolBarManager.add(action);
					// update(true) creates the item widgets, so the last item, the one just added,
					// now has a widget that can be tagged with the group id.
					toolBarManager.update(true);
					IContributionItem[] items = toolBarManager.getItems();
					if (items != null && items.length > 0) {
						IContributionItem item = items[items.length-1];
						if (item instanceof ActionContributionItem) {
							Widget w = ((ActionContributionItem)item).getWidget();
							if (w != null){
								w.setData(Utils.SWTBOT_KEY, group.getId());
							}
						}
					}
				} else {
					// The label gets ">>" appended, so a group labelled "Samples" shows as
					// "Samples>>".
					final ImageHyperlink ilink = toolkit.createImageHyperlink((Composite)parent, SWT.NO_FOCUS);
					ilink.setUnderlined(false);
					ilink.setText(group.getLabel()+">>");
					ilink.setImage(group.getImage());
					ilink.setToolTipText(group.getTooltip());
					ilink.setData(Utils.SWTBOT_KEY, group.getId());
					ilink.addHyperlinkListener(new HyperlinkAdapter() {
						@Override
						public void linkActivated(HyperlinkEvent e) {
							// Each activation builds a fresh context menu from the submenu, shows
							// it at once and makes it the hyperlink's menu.
							Menu contextMenu = subMenu.createContextMenu(ilink);
							contextMenu.setVisible(true);
							ilink.setMenu(contextMenu);
						}
					});
					ilink.addMenuDetectListener(new MenuDetectListener() {
						@Override
						public void menuDetected(MenuDetectEvent e) {
							// Cancelling the menu-detect event stops the attached menu from
							// opening on a right click or other context-menu gesture, so it
							// appears only through activation.
							e.doit =false;
						}
					});
				}
			}
		return subMenu;
	}
}
