package com.fenvavio.utils.general;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Hands events on to its listeners, on the UI thread, for as long as its container lives.
 */
public class GenericNotifier {
	private final Composite container;
	private final List<IGenericListener> listeners = new CopyOnWriteArrayList<IGenericListener>();

	/**
	 * @param container the widget whose life bounds the notifications (may be null)
	 */
	public GenericNotifier(Composite container) {
		this.container = container;
	}

	public void addListener(IGenericListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IGenericListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify every listener on the UI thread
	 */
	public void notifyEventHappened(final int flags, final Object obj) {
		Runnable notify = () -> {
			if (container != null && container.isDisposed()) {
				return;
			}
			for (IGenericListener listener : listeners) {
				listener.eventHappened(flags, obj);
			}
		};
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			notify.run();
		} else {
			display.asyncExec(notify);
		}
	}
}
