package com.fenvavio.utils.general;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Logs, and shows messages to the user unless in batch mode, where they are logged only.
 */
public class Reporter {
	private static final String PLUGIN_ID = "com.fenvavio.quickstart"; //$NON-NLS-1$
	/**
	 * Volatile because it is set on one thread and read on whichever thread reports a message.
	 */
	private static volatile boolean batchMode = false;

	private static ILog getLog() {
		return ILog.of(Reporter.class);
	}

	public static void log(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, t.toString(), t));
	}

	public static void log(String msg) {
		log(new Status(IStatus.INFO, PLUGIN_ID, msg));
	}

	public static void log(IStatus status) {
		getLog().log(status);
	}

	public static void log(String pluginId, String msg, Throwable t) {
		log(new Status(IStatus.ERROR, pluginId, msg, t));
	}

	public static void logDebug(String pluginId, String msg) {
		// Debug messages are logged with OK severity, below INFO.
		log(new Status(IStatus.OK, pluginId, msg));
	}

	/**
	 * Log the error and show it
	 */
	public static void reportError(String title, String msg) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, msg));
		showMessageBox(title, msg, MessageDialog.ERROR);
	}

	/**
	 * Log the exception and show it
	 */
	public static void reportException(String title, Throwable t) {
		log(t);
		showMessageBox(title, t.toString(), MessageDialog.ERROR);
	}

	/**
	 * Show a modal message, or log it in batch mode.
	 *
	 * @param kind a {@link MessageDialog} kind: 1 error, 2 information, 3 question, 4 warning
	 * @return true when the user answered OK or Yes
	 */
	public static boolean showMessageBox(String title, String msg, int kind) {
		// Without a running workbench there is no UI to show a dialog, so the message is logged as
		// in batch mode. ERROR stays ERROR and every other kind becomes INFO.
		if (batchMode || !PlatformUI.isWorkbenchRunning()) {
			log(new Status(kind == MessageDialog.ERROR ? IStatus.ERROR : IStatus.INFO, PLUGIN_ID, title + ": " + msg)); //$NON-NLS-1$
			return false;
		}
		// One-element array because the lambda cannot assign a local. syncExec returns only after
		// the dialog has closed, so the answer is set before it is read.
		boolean[] result = new boolean[1];
		getDisplay().syncExec(() -> result[0] = MessageDialog.open(kind, getShell(), title, msg, SWT.NONE));
		return result[0];
	}

	/**
	 * Show the message in the status line of the active view
	 */
	public static void statusMessage(String msg, boolean error) {
		// Posted with asyncExec, so it can be called from any thread and does not wait. Nothing is
		// shown when the active part is not a view.
		getDisplay().asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null && window.getActivePage() != null && window.getActivePage().getActivePart() instanceof IViewPart view) {
				if (error) {
					view.getViewSite().getActionBars().getStatusLineManager().setErrorMessage(msg);
				} else {
					view.getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
				}
			}
		});
	}

	/**
	 * In batch mode messages are logged, not shown
	 */
	public static void setBatchMode(boolean batch) {
		batchMode = batch;
	}

	public static Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, the first workbench window is used. With no window at all, the
		// display's active shell is used, and it may be null.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window != null ? window.getShell() : getDisplay().getActiveShell();
	}

	public static Display getDisplay() {
		// Without a workbench, Display.getDefault gives the default display and creates it on this
		// thread if there is none yet.
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
	}
}
