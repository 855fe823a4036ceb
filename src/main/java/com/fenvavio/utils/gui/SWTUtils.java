package com.fenvavio.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Standard composites.
 */
public class SWTUtils {
	/**
	 * @return a composite filling its parent, laid out in columns
	 */
	public static Composite createStandardComposite(Composite parent, int columns) {
		return layout(new Composite(parent, SWT.NONE), columns);
	}

	/**
	 * @return a titled group filling its parent, laid out in columns
	 */
	public static Composite createStandardGroup(Composite parent, String title, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		return layout(group, columns);
	}

	private static Composite layout(Composite composite, int columns) {
		composite.setLayout(new GridLayout(columns, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}
}
