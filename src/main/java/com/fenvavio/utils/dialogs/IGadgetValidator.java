package com.fenvavio.utils.dialogs;

/**
 * Checks the values of a set of gadgets.
 */
public interface IGadgetValidator {
	/**
	 * @return the error message, null when the values are valid
	 */
	String validate(GadgetData[] data);
}
