/*
 * Edits lists of strings keyed by tool name in a modal dialog, showing one tab per tool, or a
 * single list when SAME_FOR_ALL_TOOLS is set or there is at most one tool. The constructor copies
 * the caller's map, createDialogArea builds a list widget for each shown tool, and the buttons
 * change only those widgets. okPressed copies the widget items back into values, so getValues
 * reflects the edits only after OK. After Cancel it still holds the entries as passed in.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.gui.ICustomFieldEditor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Edits a list of values per tool (one tab per tool): add, edit, remove and reorder, then OK or Cancel.
 */
public class ListEditorDialog extends Dialog {
	/** Style: one list for all tools, written to each of them */
	public static final int SAME_FOR_ALL_TOOLS = 0x1;
	/** Style: values are shown without their quotes (the caller quotes them again) */
	public static final int UNQUOTE = 0x2;
	/** Style: a value is not added twice */
	public static final int NO_DUPLICATES = 0x8;
	/** Style: a button adds a value through the custom field editor */
	public static final int CUSTOM_ADD = 0x8000;
	/** Style: a button adds a directory chosen in the file system */
	public static final int BROWSE_DIRECTORY = 0x10000;

	/**
	 * With UNQUOTE, a value that starts and ends with this character is shown without it.
	 */
	private static final String QUOTE = "\""; //$NON-NLS-1$

	private final String title;
	private final String message;
	private final String label;
	/**
	 * Keeps the caller's iteration order, so the tabs appear in that order.
	 */
	private final Map<String, String[]> values = new LinkedHashMap<>();
	/**
	 * Filled by createList; in single-list mode only the first tool has an entry here.
	 */
	private final Map<String, List> lists = new LinkedHashMap<>();
	private final int flags;
	private final ICustomFieldEditor customEditor;

	public ListEditorDialog(Shell shell, String title, String message, Map<String, String[]> values, int flags) {
		this(shell, title, message, null, values, flags, null);
	}

	public ListEditorDialog(Shell shell, String title, String message, Map<String, String[]> values, int flags, String label) {
		this(shell, title, message, label, values, flags, null);
	}

	public ListEditorDialog(Shell shell, String title, String message, String label, Map<String, String[]> values, int flags,
			ICustomFieldEditor customEditor) {
		super(shell);
		this.title = title;
		this.message = message;
		this.label = label;
		this.values.putAll(values);
		this.flags = flags;
		this.customEditor = customEditor;
		// RESIZE lets the user enlarge the list area.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (message != null) {
			new Label(area, SWT.WRAP).setText(message);
		}
		// Single-list mode; okPressed tests the same condition to decide how to write the items
		// back.
		if (has(SAME_FOR_ALL_TOOLS) || values.size() <= 1) {
			// An empty map gives the tool name "", whose missing array shows as an empty list.
			String tool = values.keySet().stream().findFirst().orElse(""); //$NON-NLS-1$
			createList(area, tool);
		} else {
			TabFolder tabs = new TabFolder(area, SWT.NONE);
			tabs.setLayoutData(new GridData(GridData.FILL_BOTH));
			for (String tool : values.keySet()) {
				TabItem tab = new TabItem(tabs, SWT.NONE);
				tab.setText(tool);
				tab.setControl(createList(tabs, tool));
			}
		}
		return area;
	}

	private Composite createList(Composite parent, String tool) {
		Composite editor = new Composite(parent, SWT.NONE);
		editor.setLayout(new GridLayout(2, false));
		editor.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (label != null) {
			Label text = new Label(editor, SWT.NONE);
			text.setText(label);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
		List list = new List(editor, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 400;
		data.heightHint = 200;
		list.setLayoutData(data);
		for (String value : values.get(tool) == null ? new String[0] : values.get(tool)) {
			// The length check keeps a lone quote character as it is, since substring(1, 0) would
			// throw; a value written with quotes around C:/lib is shown as C:/lib.
			list.add(has(UNQUOTE) && value.length() > 1 && value.startsWith(QUOTE) && value.endsWith(QUOTE)
					? value.substring(1, value.length() - 1) : value);
		}
		lists.put(tool, list);
		Composite buttons = new Composite(editor, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// ask returns null when the user cancels or enters only blanks, and add ignores null.
		button(buttons, "&Add...", () -> add(list, ask(list, ""))); //$NON-NLS-1$ //$NON-NLS-2$
		if (has(BROWSE_DIRECTORY)) {
			// DirectoryDialog.open returns null when cancelled, so nothing is added.
			button(buttons, "&Browse...", () -> add(list, new DirectoryDialog(getShell()).open())); //$NON-NLS-1$
		}
		// This button appears only when the flag is set and an editor was given.
		if (has(CUSTOM_ADD) && customEditor != null) {
			button(buttons, customEditor.getName(), () -> add(list,
					customEditor.getNewInputValue(getShell(), ResourcesPlugin.getWorkspace().getRoot(), selected(list))));
		}
		button(buttons, "&Edit...", () -> { //$NON-NLS-1$
			int index = list.getSelectionIndex();
			// With no selection, no dialog opens and nothing changes.
			String value = index < 0 ? null : ask(list, list.getItem(index));
			if (value != null) {
				list.setItem(index, value);
			}
		});
		button(buttons, "&Remove", () -> { //$NON-NLS-1$
			if (list.getSelectionIndex() >= 0) {
				list.remove(list.getSelectionIndex());
			}
		});
		button(buttons, "&Up", () -> move(list, -1)); //$NON-NLS-1$
		button(buttons, "&Down", () -> move(list, 1)); //$NON-NLS-1$
		return editor;
	}

	private boolean has(int flag) {
		return (flags & flag) != 0;
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addListener(SWT.Selection, e -> action.run());
	}

	private String ask(List list, String initial) {
		InputDialog input = new InputDialog(getShell(), title, label != null ? label : message, initial, null);
		// The value is trimmed before it is used.
		return input.open() == Window.OK && !input.getValue().isBlank() ? input.getValue().trim() : null;
	}

	private static String selected(List list) {
		return list.getSelectionIndex() < 0 ? null : list.getItem(list.getSelectionIndex());
	}

	private void add(List list, String value) {
		// With NO_DUPLICATES, the value is compared against the items shown; a new item is
		// selected.
		if (value != null && !(has(NO_DUPLICATES) && java.util.List.of(list.getItems()).contains(value))) {
			list.add(value);
			list.select(list.getItemCount() - 1);
		}
	}

	/**
	 * Moves the selected item by one step, keeping it selected; for example, index 2 with step -1
	 * ends at index 1. At either end, or with no selection, nothing happens.
	 */
	private static void move(List list, int step) {
		int index = list.getSelectionIndex();
		int target = index + step;
		if (index >= 0 && target >= 0 && target < list.getItemCount()) {
			String value = list.getItem(index);
			list.remove(index);
			list.add(value, target);
			list.select(target);
		}
	}

	@Override
	protected void okPressed() {
		Consumer<String[]> all = items -> values.replaceAll((tool, old) -> items);
		// In single-list mode, every tool receives the same items array.
		if (lists.size() == 1 && !values.isEmpty() && (has(SAME_FOR_ALL_TOOLS) || values.size() <= 1)) {
			all.accept(lists.values().iterator().next().getItems());
		} else {
			// In tab mode, each tool receives the items of its own tab.
			lists.forEach((tool, list) -> values.put(tool, list.getItems()));
		}
		// The values are written back before the dialog closes with OK.
		super.okPressed();
	}

	/**
	 * @return the edited values per tool
	 */
	public Map<String, String[]> getValues() {
		return values;
	}
}
