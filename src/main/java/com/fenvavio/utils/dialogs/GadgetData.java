package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.general.IGenericListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * One input of a gadget page or dialog: its name, label, tip and value, and the widgets that show it. A gadget
 * fills one row of its parent, whose layout has a number of columns.
 */
public abstract class GadgetData {
	/** Number of columns of a gadget row: label, input, button */
	public static final int COLUMNS = 3;

	private final String name;
	private final String label;
	private final String tip;
	protected final int style;
	protected String value;
	protected FormToolkit toolkit;
	private Control control;
	private final Map<String, Object> data = new HashMap<String, Object>();
	private final List<IGenericListener> listeners = new CopyOnWriteArrayList<IGenericListener>();

	protected GadgetData(String name, int style, String label, String tip, String value) {
		this.name = name;
		this.style = style;
		this.label = label;
		this.tip = tip;
		this.value = value;
	}

	/**
	 * Create the widgets of the gadget in the parent
	 *
	 * @param columns the number of columns of the row
	 * @return the main widget
	 */
	public abstract Control createControl(Composite parent, int columns);

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getTip() {
		return tip;
	}

	/**
	 * @return the value: the widget's while it lives, else the last one it had
	 */
	public String getValue() {
		return isCreated() ? getWidgetValue() : value;
	}

	/**
	 * @return the value the widget shows
	 */
	public String getWidgetValue() {
		return value;
	}

	public boolean isCreated() {
		return control != null && !control.isDisposed();
	}

	public Widget getWidget() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public void setData(String key, Object object) {
		data.put(key, object);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/**
	 * The listener hears eventHappened(0, this gadget) when the value changes
	 */
	public void addListener(IGenericListener listener) {
		listeners.add(listener);
	}

	/**
	 * Keep the new value and tell the listeners
	 */
	protected void changed(String newValue) {
		value = newValue;
		for (IGenericListener listener : listeners) {
			listener.eventHappened(0, this);
		}
	}

	/**
	 * @return a composite spanning the row, laid out in the columns
	 */
	protected Composite createFormHolder(Composite parent, int columns) {
		Composite comp = toolkit.createComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = columns;
		layout.leftMargin = layout.rightMargin = layout.topMargin = layout.bottomMargin = 0;
		comp.setLayout(layout);
		comp.setLayoutData(span(columns));
		return comp;
	}

	/**
	 * @return the label of the gadget in the first column, null when it has none
	 */
	protected Label createLabel(Composite parent) {
		if (label == null) {
			return null;
		}
		Label uilabel = toolkit.createLabel(parent, label, SWT.WRAP);
		uilabel.setToolTipText(tip);
		uilabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
		return uilabel;
	}

	/**
	 * @return layout data filling the width of the given number of columns
	 */
	protected static TableWrapData span(int columns) {
		TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		twd.colspan = Math.max(1, columns);
		return twd;
	}

	/**
	 * @return a composite laid out in the row's columns
	 */
	static Composite createRows(FormToolkit toolkit, Composite parent) {
		Composite comp = toolkit.createComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = COLUMNS;
		comp.setLayout(layout);
		return comp;
	}

	/**
	 * Create the gadgets in the parent, one row each; the widgets of the gadgets between a group and its end go into
	 * the group
	 */
	static void createControls(FormToolkit toolkit, Composite parent, GadgetData[] gadgets) {
		if (gadgets == null) {
			return;
		}
		Deque<Composite> parents = new ArrayDeque<Composite>();
		parents.push(parent);
		for (GadgetData gadget : gadgets) {
			gadget.toolkit = toolkit;
			if (gadget instanceof GadgetGroup group && group.isEnd()) {
				if (parents.size() > 1) {
					parents.pop();
				}
				continue;
			}
			Control created = gadget.createControl(parents.peek(), COLUMNS);
			if (gadget.control == null) {
				gadget.control = created;
			}
			if (gadget instanceof GadgetGroup) {
				parents.push((Composite) created);
			}
		}
	}
}
