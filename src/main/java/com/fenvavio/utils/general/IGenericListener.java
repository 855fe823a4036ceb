package com.fenvavio.utils.general;

/**
 * Listener of the events that a {@link GenericNotifier} hands on.
 */
public interface IGenericListener {
	/**
	 * @param flags the kind of event (2: selection changed)
	 * @param eventObject what the event is about
	 */
	void eventHappened(int flags, Object eventObject);
}
