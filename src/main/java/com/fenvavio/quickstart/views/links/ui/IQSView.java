/*
 * Declares the view operations that bars forward to: listener registration, id, service lookup and
 * shell.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface IQSView {
	public void addEventListener(IGenericListener listener, Composite container);
	public String getId();
	public Object getService(Class<?> api);
	public Shell getShell();
}
