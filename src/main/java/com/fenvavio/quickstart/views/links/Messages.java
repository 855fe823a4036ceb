/*
 * Message strings of this package, filled by NLS from the messages bundle, plus a lookup by key in
 * the same bundle.
 */
package com.fenvavio.quickstart.views.links;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.fenvavio.quickstart.views.links.messages"; //$NON-NLS-1$
	public static String AbstractQSEditSetting_0;
	public static String AbstractQSEditSetting_1;
	public static String QSSetDebugConsole_0;
	public static String QSSetDebugConsole_1;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of throwing, so key "X" yields "!X!".
			return '!' + key + '!';
		}
	}
}
