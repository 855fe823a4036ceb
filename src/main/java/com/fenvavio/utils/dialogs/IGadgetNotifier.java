package com.fenvavio.utils.dialogs;

/**
 * Told by a gadget about its state: a String argument is an error message, any other clears the error.
 */
public interface IGadgetNotifier {
	void gadgetNotify(GadgetData gadget, Object... args);
}
