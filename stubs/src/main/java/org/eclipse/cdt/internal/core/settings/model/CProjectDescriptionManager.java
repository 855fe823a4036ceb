/* Stand-in for Eclipse CDT's internal CProjectDescriptionManager: keeps the description listeners and fires their events. */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;

public class CProjectDescriptionManager {
	private static final CProjectDescriptionManager instance = new CProjectDescriptionManager();
	private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();

	public static CProjectDescriptionManager getInstance() {
		return instance;
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventMask) {
		listeners.put(listener, eventMask);
	}

	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		listeners.remove(listener);
	}

	/** Hands the event to each listener whose mask holds its kind */
	public void notifyListeners(CProjectDescriptionEvent event) {
		listeners.forEach((listener, mask) -> {
			if ((mask & event.getEventType()) != 0) {
				listener.handleEvent(event);
			}
		});
	}
}
