package com.fenvavio.advproject.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The settings that new MCU projects are made with, set for the time a project is created, then restored: whether
 * the build writes the linker script (linker.manage).
 */
public class SetProjectSettings {
	private static final String NODE = "com.fenvavio.advproject"; //$NON-NLS-1$
	private static final String LINKER_MANAGE = "linker.manage"; //$NON-NLS-1$

	private final boolean oldFlag;

	public SetProjectSettings() {
		// Read once, when the object is made, so restore() puts back the value from before any
		// setScriptFlag call. A flag that was never set counts as true.
		oldFlag = InstanceScope.INSTANCE.getNode(NODE).getBoolean(LINKER_MANAGE, true);
	}

	/**
	 * @param manage true if the build of new projects writes their linker script
	 */
	public void setScriptFlag(boolean manage) {
		InstanceScope.INSTANCE.getNode(NODE).putBoolean(LINKER_MANAGE, manage);
	}

	/**
	 * Sets the flag back to what it was when this object was made.
	 */
	public void restore() {
		InstanceScope.INSTANCE.getNode(NODE).putBoolean(LINKER_MANAGE, oldFlag);
	}
}
