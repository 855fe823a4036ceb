/*
 * Declares what a bar offers: a toolbar flag, listener registration, service lookup and the shell.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface IQSBar {
	public boolean isToolbar();
	public void addEventListener(IGenericListener listener, Composite container);
	public Object getService(Class<?> api);
	public Shell getShell();
}
