package com.fenvavio.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Finds controls of a page that someone else built, by their position in a depth-first walk of the controls under a
 * root (the root itself is index 0, then each control before its children), or by class, data and text, and hides or
 * disables them.
 */
public class CompositeModifier {
	/** Action: only find the control */
	public static final int LOCATE = 0;
	/** Action: hide the control and take it out of its layout */
	public static final int HIDE = 1;
	/** Action: disable the control */
	public static final int DISABLE = 4;

	/**
	 * A control to find and what to do with it; {@link #control} and {@link #index} hold what was found.
	 */
	public static class Detail {
		public final int action;
		public int index;
		public Control control;
		private final Class<? extends Control> type;
		private final Object data;
		private final String text;

		/**
		 * The control at that position of the walk.
		 */
		public Detail(int action, int index) {
			this(action, index, null, null, null);
		}

		/**
		 * The first control of that class whose data (for a dialog button, its id) and text are the given ones.
		 */
		public Detail(int action, Class<? extends Control> type, Object data, String text) {
			this(action, -1, type, data, text);
		}

		private Detail(int action, int index, Class<? extends Control> type, Object data, String text) {
			this.action = action;
			this.index = index;
			this.type = type;
			this.data = data;
			this.text = text;
		}

		private boolean matches(Control candidate) {
			return type.isInstance(candidate) && Objects.equals(data, candidate.getData())
					&& (text == null || text.equals(candidate instanceof Button b ? b.getText() : null));
		}
	}

	private final Composite root;

	public CompositeModifier(Composite root) {
		this.root = root;
	}

	/**
	 * Finds the control of each detail and applies its action.
	 * 
	 * @throws Exception when a control is not found
	 */
	public void modify(Detail[] details) throws Exception {
		List<Control> controls = new ArrayList<>();
		walk(root, controls);
		for (Detail detail : details) {
			detail.control = null;
			if (detail.type == null) {
				detail.control = detail.index < controls.size() ? controls.get(detail.index) : null;
			} else {
				for (int i = 0; i < controls.size() && detail.control == null; i++) {
					if (detail.matches(controls.get(i))) {
						detail.control = controls.get(i);
						detail.index = i;
					}
				}
			}
			if (detail.control == null) {
				throw new Exception(String.format("No control at index %d of %s", detail.index, root)); //$NON-NLS-1$
			}
			apply(detail);
		}
	}

	private static void walk(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				walk(child, controls);
			}
		}
	}

	private static void apply(Detail detail) {
		if (detail.action == HIDE) {
			detail.control.setVisible(false);
			if (detail.control.getLayoutData() instanceof GridData data) {
				data.exclude = true;
			}
			detail.control.getParent().layout(true, true);
		} else if (detail.action == DISABLE) {
			detail.control.setEnabled(false);
		}
	}

	/**
	 * Presses the button as a user would: selects it and tells its listeners.
	 */
	public static void selectButton(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects the tree item and tells the tree's listeners.
	 */
	public static void selectItem(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Checks the tree item and tells the tree's listeners.
	 */
	public static void checkItem(Tree tree, TreeItem item) {
		item.setChecked(true);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, event);
	}
}
