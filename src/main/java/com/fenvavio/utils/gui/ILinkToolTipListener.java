package com.fenvavio.utils.gui;

/**
 * Hears the links chosen in a {@link LinkToolTip}.
 */
public interface ILinkToolTipListener {
	/**
	 * @param linkText the href of the link, or its text when it has none
	 */
	void linkSelected(String linkText);
}
