package com.fenvavio.config.database.editor;

import com.fenvavio.config.database.ConfigInfo;
import com.fenvavio.config.database.ConfigMemory.Region;
import com.fenvavio.config.database.ConfigMemory;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.IGadgetNotifier;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Edits the memory map of a target: the location and size of each region, in a table. A location or size that is
 * no number is reported to the notifier as an error. Its value is a file holding the edited memory map, for a
 * script's &lt;memoryConfiguration href="${name}"/&gt;.
 */
public class ConfigMemoryEditorGadget extends GadgetData {
	private static final String[] COLUMNS_TITLES = { "Name", "Type", "Location", "Size" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private final ConfigInfo configInfo;
	private final IGadgetNotifier notifier;
	private File file;

	public ConfigMemoryEditorGadget(String name, ConfigInfo configInfo, IGadgetNotifier notifier) {
		super(name, SWT.BORDER | SWT.FULL_SELECTION, "Memory", "The memory regions of the target", null); //$NON-NLS-1$ //$NON-NLS-2$
		this.configInfo = configInfo;
		this.notifier = notifier;
	}

	@Override
	public Control createControl(Composite parent, int columns) {
		Table table = toolkit.createTable(parent, style);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableWrapData twd = span(columns);
		twd.heightHint = 120;
		table.setLayoutData(twd);
		for (String title : COLUMNS_TITLES) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(110);
		}
		// Rows follow the order of the memory map when the table is made. Later changes made to
		// the map elsewhere are not shown.
		for (Region region : configInfo.getConfigMemory().getRegions()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { region.name(), region.type(), region.location(), region.size() });
		}
		TableEditor editor = new TableEditor(table);
		editor.grabHorizontal = true;
		table.addListener(SWT.MouseDown, e -> {
			TableItem item = table.getItem(new Point(e.x, e.y));
			// Only columns 2 and 3 (Location and Size) can be edited. Column 0 holds the name,
			// which put uses as the key of the region.
			for (int col = 2; item != null && col < COLUMNS_TITLES.length; col++) {
				if (item.getBounds(col).contains(e.x, e.y)) {
					edit(editor, item, col);
				}
			}
		});
		return table;
	}

	/**
	 * Each click opens a new Text. It disposes of itself when it loses focus or on Return, which
	 * ends the edit.
	 */
	private void edit(TableEditor editor, TableItem item, int column) {
		Text text = new Text(item.getParent(), SWT.NONE);
		text.setText(item.getText(column));
		text.addListener(SWT.FocusOut, e -> text.dispose());
		text.addListener(SWT.DefaultSelection, e -> text.dispose());
		// Return ends the editing, it does not press the dialog's default button
		text.addListener(SWT.Traverse, e -> e.doit = e.detail != SWT.TRAVERSE_RETURN);
		// Every keystroke is written through, so the table and the map follow the text as it is
		// typed.
		text.addModifyListener(e -> setRegion(item, column, text.getText()));
		editor.setEditor(text, item, column);
		text.selectAll();
		text.setFocus();
	}

	@Override
	public String getValue() {
		try {
			// One temporary file per gadget, rewritten on every call so it holds the current map.
			// It is deleted when the JVM exits.
			if (file == null) {
				file = File.createTempFile("memory", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
				file.deleteOnExit();
			}
			Files.writeString(file.toPath(), ConfigMemory.toXML(configInfo.getConfigMemory()));
			return file.getAbsolutePath();
		} catch (IOException e) {
			Reporter.log(e);
			// Null when the file cannot be written, after the error is logged.
			return null;
		}
	}

	/**
	 * Put the edited location or size into the memory map, or report it when it is no number
	 */
	private void setRegion(TableItem item, int column, String number) {
		item.setText(column, number);
		// Accepts decimal or hex with 0x, e.g. "4096" or "0x1000", but not "", "1K" or "-1". A
		// rejected value stays in the table while the map keeps the region as it was.
		if (!number.matches("(0[xX][0-9a-fA-F]+)|([0-9]+)")) { //$NON-NLS-1$
			notifier.gadgetNotify(this, String.format("%s of %s is no number: %s", COLUMNS_TITLES[column], item.getText(0), number)); //$NON-NLS-1$
			return;
		}
		// Built from all four cells of the row, and replaces the region of that name.
		configInfo.getConfigMemory().put(new Region(item.getText(0), item.getText(1), item.getText(2), item.getText(3)));
		// For a number, the gadget itself is passed instead of a message.
		notifier.gadgetNotify(this, this);
	}
}
