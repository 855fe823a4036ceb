/*
 * Shows a wizard catalogue as a one-column tree and reports the chosen entry to listeners. The
 * viewer is its own content provider. getElements lists the vendors, or the children of a lone
 * vendor, sorted by vendor name. getChildren expands vendors into clans and loose boards, clans
 * into boards, and other nodes into slots, parts or factory-generated wizards, filtering each
 * level by nature. A selection travels from the JFace listener through notifyListeners to the
 * IWizListChangedListener instances stored in listenerList.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import com.fenvavio.utils.gui.ILinkToolTipListener;
import com.fenvavio.utils.gui.LinkToolTip;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class WizListViewer extends TreeViewer implements ITreeContentProvider,
		ILinkToolTipListener
{
	WizList wizList;
	String nature;

	/**
	 * Orders elements by one property, compared case-insensitively. An element lacking the
	 * property sorts as the empty string, so it comes before any element that has a value.
	 */
	private static class WLEComparator implements Comparator<WizListElement> {
		String prop;
		WLEComparator(String prop) {
			this.prop = prop;
		}
		public int compare(WizListElement o1, WizListElement o2) {
			String p1 = o1.getProperty(prop, "").toLowerCase();
			String p2 = o2.getProperty(prop, "").toLowerCase();
			return p1.compareTo(p2);
		}		
	}

	ListenerList<IWizListChangedListener> listenerList = new ListenerList<IWizListChangedListener>();

	public static class Labeler extends ColumnLabelProvider {

		public Image getColumnImage(Object element, int col) {
			return null;
		}

		/**
		 * A slot without its own description borrows its parent's label, recursing upward until a
		 * description is found. Types not listed get no text.
		 */
		public String getText(Object element)
		{
			if (element instanceof WizListElement) {
				WizListElement wle = (WizListElement) element;
				
				switch(wle.getType()) 
				{
					case AbstractXMLElement.BOARD:
					case AbstractXMLElement.PART:
					case AbstractXMLElement.CLAN:
						return wle.getProperty("description");
					case AbstractXMLElement.SLOT:
					{
						String desc = wle.getProperty("description");
						if (desc == null)
							desc = getText(wle.getParent()); 
						return desc;
					}
					case AbstractXMLElement.VENDOR:
						return wle.getProperty("vendor");
				}	
			}
			return null;
		}

		public String getToolTipText(Object element) {
			if (element instanceof WizListElement) {
				WizListElement wle = (WizListElement) element;
				return wle.getProperty("tip");
			}
			return null;
		}
	}

	private Object[] getWizards() {
		return wizList.getRoot();
	}
	
	public static Composite getComposite(FormToolkit toolkit, Composite parent) {
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		comp.setLayout(new TableWrapLayout());
		comp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		return comp;
	}
	
	/**
	 * Layout data goes on the wrapping composite made by getComposite, because that composite, not
	 * the tree, is the child of the caller's parent.
	 */
	public void setLayoutData(Object layoutData) {
		getTree().getParent().setLayoutData(layoutData);
	}

	public WizListViewer(FormToolkit toolkit, Composite parent, WizList wizList, String nature)
	{
		super(getComposite(toolkit, parent), SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);
		final Display display = parent.getDisplay();
		final Shell shell = parent.getShell();
		// The wait cursor is shown only while the tree is built. The finally block restores the
		// previous cursor and disposes the busy cursor even if setup throws.
		Cursor original = shell.getCursor();
		final Cursor busy = new Cursor(display, SWT.CURSOR_WAIT);      
		shell.setCursor(busy);      
		try {
			this.wizList = wizList;
			this.nature = nature;

			final Tree tree = getTree();
			tree.setLayout(new TableWrapLayout());
			TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
			// Both values cap the tree at 400 pixels high, so a long catalogue scrolls instead of
			// stretching the form.
			data.heightHint = 400;
			data.maxHeight = 400;
			tree.setLayoutData(data);
			tree.setHeaderVisible(true);
			tree.setLinesVisible(true);
			
			LinkToolTip.enableFor(this, ToolTip.NO_RECREATE, this);
			
			TreeViewerColumn tvc = new TreeViewerColumn(this, SWT.NONE);
			TreeColumn tc = tvc.getColumn();
			tc.setText("Wizard");
			tc.setResizable(true);
			tc.setWidth(400);

			setContentProvider(this);
			setLabelProvider(new Labeler());

			// Registers with JFace directly. This class's own addSelectionChangedListener takes a
			// different listener type and only stores it in listenerList.
			super.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// even though the selection is only single SWT, its a
					// multi-select
					// list in java, so use the first element
					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						if (selection.size() > 0) {
							notifyListeners(selection.getFirstElement());
						}
					}
				}
			});
			
			// Items with children are not drawn as selected
			getTree().addListener(SWT.EraseItem, new Listener() {
			  public void handleEvent(Event event){
			    TreeItem item = (TreeItem) event.item;
			    if(item.getItemCount() != 0 ){
			      // Clearing the SELECTED bit before erasing suppresses the native highlight, and
			      // resetting the foreground keeps the text in its normal colour.
			      event.detail &= ~SWT.SELECTED;
			      event.gc.setForeground(tree.getForeground());
			    }
			  }
		    });

		} finally {
			shell.setCursor(original);      
			busy.dispose();
		}
	}

	/**
	 * Listeners added here hear only from notifyListeners, never from JFace itself.
	 */
	public void addSelectionChangedListener(IWizListChangedListener listener) {
		listenerList.add(listener);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	/**
	 * @see com.fenvavio.utils.gui.ILinkToolTipListener#linkSelected(java.lang.String)
	 */
	public void linkSelected(String linkText) {
	}

	/**
	 * Keeps an element when the viewer has no nature, the element has none, or the element's
	 * nature matches the viewer's nature used as a regular expression over the whole string. With
	 * nature "cpp", an element of "cpp" is kept and one of "c" is dropped. Every element must be a
	 * WizListElement or the cast fails.
	 */
	private WizListElement[] filterElements(Object[] elements) {
		ArrayList<WizListElement> filtered = new ArrayList<WizListElement>();
		for (Object object : elements) {

			WizListElement wle = (WizListElement) object;
			if (nature == null 
					|| wle.getNature() == null
					|| (wle.getNature() != null && wle.getNature().matches(nature))) {
				filtered.add(wle);
			}
		}
		return filtered.toArray(new WizListElement[filtered.size()]);
	}

	public Object[] getElements(Object inputElement)
	{
		// The input argument is ignored, and the roots come from the wizard list. With exactly one
		// vendor, the vendor level is skipped and its children become the roots, unfiltered by
		// nature.
		Object[] objects = AbstractXMLElement.findType(getWizards(), AbstractXMLElement.VENDOR);
		if(objects.length == 1) {
			objects = ((WizListElement)objects[0]).getChildren();
		}			
		WizListElement[] elements = new WizListElement[objects.length];
		// Copying into a typed array lets Arrays.sort use the WizListElement comparator. Roots
		// without a vendor property sort first.
		System.arraycopy(objects, 0, elements, 0, objects.length);
		Arrays.sort(elements, new WLEComparator("vendor"));
		return elements;
	}

	public WizListElement[] getChildren(Object parentElement)
	{
		WizListElement[] kids = null;

		if (!(parentElement instanceof WizListElement)) {
			return kids;
		}

		if (((WizListElement) parentElement).getType() == AbstractXMLElement.VENDOR) {
			ArrayList<WizListElement> clangroup = new ArrayList<WizListElement>();
			// A vendor shows its clans, then any boards whose parent is not a clan, each group in
			// document order.
			WizListElement[] clans = filterElements(findType(parentElement,	AbstractXMLElement.CLAN));
			clangroup.addAll(Arrays.asList(clans));
			WizListElement[] groups = filterElements(findType(parentElement,AbstractXMLElement.BOARD));
			for (WizListElement group : groups) {
				if (group.getParent().getType() != AbstractXMLElement.CLAN) {
					clangroup.add(group);
				}
			}			
			kids = clangroup.toArray(new WizListElement[clangroup.size()]); 
		}
		else if (((WizListElement) parentElement).getType() == AbstractXMLElement.CLAN) {
			kids = filterElements(findType(parentElement,AbstractXMLElement.BOARD));
		}
		else {

			// Any other node shows its slots. With one slot or none, it shows its parts instead,
			// so a single slot never forms a tree level of its own.
			kids = filterElements(findType(parentElement, AbstractXMLElement.SLOT));
			if (kids == null || kids.length <= 1) {
				kids = filterElements(findType(parentElement,AbstractXMLElement.PART));
				List<WizListElement> generated = new ArrayList<WizListElement>();
				
				// If any part's wizard factory generates wizards, those
				// are shown instead of the parts
				IAdapterManager manager = Platform.getAdapterManager();
				// Each part is asked through the platform adapter manager for an
				// INXPWizardFactory. Generated wizards from all factories are collected and, if
				// there are any, they replace the whole part list.
				for (WizListElement kid : kids) {
					Object factory = manager.getAdapter(kid,
							INXPWizardFactory.class);
					if (factory != null
							&& factory instanceof INXPWizardFactory) {
						AbstractXMLElement container = ((INXPWizardFactory) factory)
								.getDynamicWizards(kid);
						if (container != null && container.hasChildren()) {
							for (Object child : container.getChildren()) {
								if (child instanceof WizListElement) {
									generated.add((WizListElement) child);
								}
							}
						}
					}
				}

				if (generated.size() > 0) {
					kids = generated.toArray(new WizListElement[generated.size()]);
				}
			}
		}

		return kids;
	}
	
	/**
	 * Looks only at direct children, and a type of -1 matches any AbstractXMLElement child. The
	 * item must be an AbstractXMLElement or the cast fails.
	 */
	public static Object[] findType(Object item, int type) {
		List<Object> found = new ArrayList<Object>();
		AbstractXMLElement el = (AbstractXMLElement) item;
		// Step through the children
		for (Object child : el.getChildren()) {
			if (child instanceof AbstractXMLElement
					&& (type == -1 || type == ((AbstractXMLElement) child)
							.getType())) {
				found.add(child);
			}
		}
		return found.toArray();
	}

	/**
	 * Only parts report a parent, and that parent is their grandparent, skipping the node directly
	 * above. Other elements return null.
	 */
	public WizListElement getParent(Object element) {
		if (element instanceof WizListElement
				&& ((WizListElement) element).getType() == AbstractXMLElement.PART) {
			return (WizListElement) ((WizListElement) element).getParent()
					.getParent();
		} else {
			return null;
		}
	}

	/**
	 * Answers from the model's raw children, so a node can show an expander even if filtering
	 * leaves it with nothing to show.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof WizListElement) {
			return ((WizListElement) element).hasChildren();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the description of the part's owner, stepping past a slot, or an empty string when
	 * there is none. It becomes the last argument sent to listeners.
	 */
	private static String getParentDescription(WizListElement wle) {
		WizListElement parent = (WizListElement) wle.getParent();
		if(parent.getType() == AbstractXMLElement.SLOT) {
			parent = (WizListElement) parent.getParent();
		}			
		String desc = parent.getProperty("description");
		if(desc == null)
			desc = "";
		return desc;		
	}
	
	void notifyListeners(Object object) {
		if (object instanceof WizListElement) {
			WizListElement wle = (WizListElement) object;
			for (Object listener : listenerList.getListeners()) {
			  // A part sends its file name, href, description and owner description. Any other
			  // selected element sends four nulls, so listeners still hear that the selection
			  // changed.
			  if ( wle.getType() == AbstractXMLElement.PART ) {
			    ((IWizListChangedListener) listener).selectionChanged(
			    		wle.getFilename(),
			    		wle.getProperty("href"),
			    		wle.getProperty("description"),
			    		getParentDescription(wle));
			  }
			  else {
			    ((IWizListChangedListener) listener).selectionChanged(
			      null, null, null, null);
			  }
			}
		}
	}
}
