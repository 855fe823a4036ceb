package com.fenvavio.quickstart;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test code on the UI thread of the IDE that the tests run in.
 */
public final class TestUtil {
	/**
	 * Wait until the workbench window is open
	 */
	public static void awaitWorkbench() throws Exception {
		// 1200 tries with 100 ms between them give the workbench about two minutes.
		for (int i = 0; i < 1200; i++) {
			if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isStarting()
					&& ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("The workbench did not open"); //$NON-NLS-1$
	}

	/**
	 * @return what the code returns, run on the UI thread
	 */
	public static <T> T ui(Callable<T> code) throws Exception {
		// One-element arrays carry the outcome out of the lambda, which can only capture
		// effectively final locals.
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) { // failed assertions too, which the UI thread would only log
				failure[0] = e;
			}
		});
		// Errors, such as failed assertions, are rethrown as they are, so the test fails on the
		// caller's thread.
		if (failure[0] instanceof Error error) {
			throw error;
		} else if (failure[0] != null) {
			throw (Exception) failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Let the UI thread handle its pending events
	 */
	public static void flush() throws Exception {
		ui(() -> {
			// readAndDispatch returns false once no event is pending, which ends the loop.
			while (Display.getCurrent().readAndDispatch()) {
				// handle the next event
			}
			return null;
		});
	}
}
