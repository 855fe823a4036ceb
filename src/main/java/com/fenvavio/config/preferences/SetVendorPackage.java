package com.fenvavio.config.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The vendor package (vendor and part) that new projects are made for: set for the time a project is created, then
 * restored.
 */
public class SetVendorPackage {
	private static final String NODE = "com.fenvavio.config"; //$NON-NLS-1$
	private static final String VENDOR = "vendor"; //$NON-NLS-1$
	private static final String PART = "part"; //$NON-NLS-1$
	private static final SetVendorPackage DEFAULT = new SetVendorPackage();

	private String oldVendor;
	private String oldPart;

	/**
	 * @return the single instance
	 */
	public static SetVendorPackage getDefault() {
		return DEFAULT;
	}

	/**
	 * Makes the vendor and part (each may be null: left as is) current, remembering the previous ones.
	 */
	public void newVendorPackage(String vendor, String part) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(NODE);
		oldVendor = prefs.get(VENDOR, null);
		oldPart = prefs.get(PART, null);
		set(prefs, VENDOR, vendor != null ? vendor : oldVendor);
		set(prefs, PART, part != null ? part : oldPart);
	}

	/**
	 * Makes the vendor and part current again that were before {@link #newVendorPackage(String, String)}.
	 */
	public void restore() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(NODE);
		set(prefs, VENDOR, oldVendor);
		set(prefs, PART, oldPart);
	}

	private static void set(IEclipsePreferences prefs, String key, String value) {
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
	}
}
