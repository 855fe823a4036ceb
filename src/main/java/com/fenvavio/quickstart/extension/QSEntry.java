/*
 * Builds one node of the quick start tree from an extension configuration element. The element
 * name gives its kind (section, group or entry), and its attributes give id, label, icon images,
 * comma-separated options, parent ids, sort order, collapse state and style. Entries of kind 3
 * also create their link class and initialise it against the bar. Children are attached afterwards
 * through addChild, which also records this node as the child's parent. Child lists come back
 * sorted by order and then label, and dispose releases the children and the SWT images this node
 * created.
 */
package com.fenvavio.quickstart.extension;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.IConstants;
import com.fenvavio.quickstart.utils.QSUtilLabelProvider;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.links.ui.IQSEntry;
import com.fenvavio.utils.config.IQSEntryInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Quick Start Entry - Entry in the control panel.
 *
 */
@SuppressWarnings("nls")
public class QSEntry implements IQSEntry {

	// default order of quick start items if not specified in the extension
	private static final String ORDER_DEFAULT = "50";

	// private constants
	private final IExtension extension;
	/**
	 * May be null; getId then falls back to the label.
	 */
	private final String id;
	private final String label;
	private String tooltip;
	private final int type;

	private String commandId;
	/**
	 * Raw ids from the parent attribute, split on commas without trimming; null when the attribute
	 * is absent.
	 */
	private String[] parentIds;
	protected Properties options;
	private int order;
	private ArrayList<IQSEntryInternal> children;
	private final ArrayList<IQSEntryInternal> parents;
	private ImageDescriptor imageDescriptor;
	/**
	 * Created from imageDescriptor in the constructor and owned by this entry, so dispose must
	 * release it.
	 */
	private Image image;
	private Object data;

	private static final String NATURE_CPP = "cpp";
	private String linkClassName = null;
	private String action;
	private boolean cppNature;
	private AbstractQSLink link;
	private boolean shown;
	private boolean enabled;
	private boolean collapsed;
	private String tool;

	private QSEntry lastSelected;
	private Image bigImage;
	private String style;

	public QSEntry(IConfigurationElement element, IQSBar bar) throws Exception {
		children = new ArrayList<IQSEntryInternal>();
		parents = new ArrayList<IQSEntryInternal>();
		type = mapType(element.getName());
		id = element.getAttribute(IConstants.CFG_ID);
		label = element.getAttribute(IConstants.CFG_LABEL);
		style = element.getAttribute("style");
		tooltip = element.getAttribute("tooltip");
		shown = false;
		extension = element.getDeclaringExtension();
		String iconName = element.getAttribute("icon");
		if (iconName != null) {
	        IContributor contrib = element.getContributor();
	        // The icon path is resolved inside the contributing bundle; if nothing is found, the
	        // shared quick start icon from this plug-in is used instead.
	        Optional<ImageDescriptor> optional = ResourceLocator.imageDescriptorFromBundle(contrib.getName(), iconName);
	        if(optional != null && optional.isPresent()){
	            imageDescriptor = optional.get();
	        }
	        // fall back to the default quickstart icon
	        if (imageDescriptor == null) {
	        	imageDescriptor = Activator.getDefault().getImageDescriptor(Activator.QUICKSTART_ICON);
	        }
			image = imageDescriptor.createImage();
		}
		String imageName = element.getAttribute("image");
		// Unlike the icon, the big image has no fallback: a missing file leaves bigImage null.
		if (imageName != null) {
	        IContributor contrib = element.getContributor();
	        Optional<ImageDescriptor> optional = ResourceLocator.imageDescriptorFromBundle(contrib.getName(), imageName);
	        if(optional != null && optional.isPresent()){
	            bigImage = optional.get().createImage();
	        }
		}

		// Options are given as a comma separated list of key=value pairs.
		options = new Properties();
		String opts = element.getAttribute("options");
		if (opts != null) {
			// Turning commas into newlines lets Properties.load read each pair as its own line, so
			// "action=build,tool=gcc" yields the keys action and tool; a value therefore cannot
			// contain a comma.
			ByteArrayInputStream stream = new ByteArrayInputStream(opts.replace(',', '\n').getBytes());
			try {
				options.load(stream);
			} catch (Exception e) {
				// A load failure is reported and construction continues.
				Activator.getDefault().reportException(e);
			}
		}
		String lParents = element.getAttribute("parent");
		if (lParents != null) {
			parentIds = lParents.split(",");
		}
		String lOrder = element.getAttribute("order");
		if (lOrder == null) {
			lOrder = ORDER_DEFAULT;
		}
		try {
			// Integer.decode also accepts hex and octal, so "0x10" gives 16 and "010" gives 8; an
			// unparsable value is logged and replaced by 50.
			order = Integer.decode(lOrder);
		} catch (NumberFormatException e) {
            Activator.getDefault().log(e);
            order = Integer.decode(ORDER_DEFAULT);
		}

		String lCollapsed = element.getAttribute("collapsed");
		if (lCollapsed != null) {
			// Boolean.valueOf is true only for "true" in any case; any other value, or no
			// attribute, leaves the entry expanded.
			collapsed = Boolean.valueOf(lCollapsed);
		}

		// Only entries of kind 3 read the action, nature, command id and link class; groups only
		// take the tool option.
		if (getType() == 3) {
			tooltip = element.getAttribute("tooltip");
			action = getOption("action");
			tool = getOption("tool");
			String nature = getOption("nature");
			cppNature = ((nature != null) && (nature.equalsIgnoreCase(NATURE_CPP)));
			commandId = element.getAttribute("commandId");

			// Get executable extension items
			linkClassName = element.getAttribute("class");
			// createExecutableExtension throws if the class attribute is missing or cannot be
			// instantiated, and that exception propagates out of this constructor; a class that is
			// not an AbstractQSLink fails the cast.
			link = (AbstractQSLink) element.createExecutableExtension("class");
			// The options are already loaded at this point, so the link can read them from this
			// entry during init.
			link.init(bar, this);
		}
		else if (getType() == 2) {
			tool = getOption("tool");
		}
	}

	public String getLinkClassName() {
		return linkClassName;
	}

	public IExtension getExtension() {
		return extension;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addChild(IQSEntryInternal child) throws Exception {
		// Both sides of the relation are kept: the child records this entry as a parent.
		children.add(child);
		child.addParent(this);
	}

	@Override
	public void addParent(IQSEntryInternal parent) throws Exception {
		parents.add(parent);
	}

	@Override
	public int compareTo(IQSEntryInternal b) {
		// Requires b to be a QSEntry; lower order sorts first, e.g. 10 against 50 gives -40, and
		// ties fall back to the label.
		int comp = order - ((QSEntry)b).order;
		if (comp == 0) {
			//	if order is the same, compare labels
			comp = getLabel().compareTo(b.getLabel());
		}
		return comp;
	}

	@Override
	public void dispose() {
		// Children are disposed recursively before the list is replaced by an empty one.
		if (hasChildren()) {
			IQSEntryInternal kids[] = getChildren();
			for (int i = 0;  i < kids.length;  i++) {
				kids[i].dispose();
				kids[i] = null;
			}
			children = new ArrayList<IQSEntryInternal>();
		}
		if (image != null) {
			image.dispose();
			image = null;
		}
		if (bigImage != null) {
			bigImage.dispose();
			bigImage = null;
		}
	}

	public String getAction() {
		return action;
	}

	@Override
	public IQSEntryInternal[] getChildren() {
		// Returns a fresh sorted copy on each call, so callers changing the array do not affect
		// this entry.
		IQSEntryInternal list[] = children.toArray(new IQSEntryInternal[children.size()]);
		Arrays.sort(list);
		return list;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String getId() {
		if (id == null) {
			return getLabel();
		}
		return id;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public Image getBigImage() {
		return bigImage;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	public Properties getOptions() {
		return options;
	}

	public String getCommandID() {
		return commandId;
	}

	@Override
	public String getLabel() {
		return QSUtilLabelProvider.getLabel(this, label);
	}

	@Override
	public String getTool() {
		return tool;
	}

	public AbstractQSLink getLink() {
		return link;
	}

	@Override
	public String getOption(String key) {
		return options.getProperty(key);
	}

	public int getOrder() {
		return order;
	}

	public String[] getParentIds() {
		return parentIds;
	}

	public IQSEntryInternal[] getParents() {
		// Sorted with the same rule as the children: ascending order, then label.
		IQSEntryInternal list[] = parents.toArray(new IQSEntryInternal[parents.size()]);
		Arrays.sort(list);
		return list;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}

	@Override
	public int getType() {
		return type;
	}

	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean isCppNature() {
		return cppNature;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// maps the element name to the entry type: section=1, group=2, entry=3, otherwise 0
	private static int mapType(String t) {
        if ("section".equals(t)) {
            return 1;
        }
        else if ("group".equals(t)) {
            return 2;
        }
        else if ("entry".equals(t)) {
            return 3;
        }
        return 0;
	}

	public void print() {
		print("");
	}

	protected void print(String indent) {
		// Each level of nesting adds one "+", so a grandchild is traced with "++"; every child
		// must be a QSEntry.
		Activator.getDefault().trace(indent + toString());
		for (IQSEntryInternal kid : getChildren()) {
			((QSEntry) kid).print(indent + "+");
		}
	}

	public void setData(Object user) {
		data = user;
	}

	@Override
	public void setShown() {
		shown = true;
	}

	@Override
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Properties.store writes its comment and timestamp lines before the pairs, so they
			// appear in the options part of the string.
			options.store(out, "");
		} catch (IOException e) {
			Activator.getDefault().log(e);;
		}
		String[] lParents = getParentIds();
		StringBuilder sb = new StringBuilder();
		if (lParents != null) {
			// Parent ids are joined with a trailing comma, e.g. "a,b,".
			for (String parent : lParents) {
				sb.append(parent);
				sb.append(',');
			}
		}
		return String.format("label=%s, type=%d, name=%s, order=%s, tooltip=%s, parents=%s, options=%s",
				getLabel(), getType(), getId(), String.valueOf(getOrder()),
				getTooltip(), sb.toString(), out.toString());
	}

	@Override
	public boolean lastSelected(QSEntry item) {
		// Compared by identity, so only the exact instance passed to setLastSelected matches.
		if (lastSelected == item) {
			return true;
		}
		return false;
	}

	public void setLastSelected(QSEntry link) {
		lastSelected = link;
	}

	@Override
	public boolean isCollapsed() {
		return collapsed;
	}

	// 2 for the "check" style, 1 otherwise
	@Override
	public int getStyle() {
		if ((style != null) && ("check".equals(style))) {
			return 2;
		}
		return 1;
	}
}
