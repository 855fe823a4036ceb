package com.fenvavio.utils.gui;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.swt.widgets.Shell;

/**
 * A custom way of adding a value to a list, offered by a button of the list editor.
 */
public interface ICustomFieldEditor {
	/**
	 * @return the button's text
	 */
	String getName();

	/**
	 * @param existing the value selected in the list, or null
	 * @return the value to add, or null for none
	 */
	String getNewInputValue(Shell parent, IWorkspaceRoot root, String existing);
}
