/*
 * Static message strings of this package, filled by NLS from the messages properties bundle when
 * the class loads.
 */
package com.fenvavio.quickstart.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.fenvavio.quickstart.views.messages"; //$NON-NLS-1$
	public static String CommandHandler_0;
	public static String CommandHandler_1;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
