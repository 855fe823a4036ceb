package com.fenvavio.utils.automation;

/**
 * Flags of an automated run, which keep the debugger from asking the user.
 */
public class AutomationPreferences {
	private static volatile boolean debugAutomated;
	private static volatile boolean selectJtag;

	/**
	 * @return the previous value
	 */
	public static synchronized boolean setDebugAutomated(boolean automated) {
		boolean previous = debugAutomated;
		debugAutomated = automated;
		return previous;
	}

	/**
	 * @return the previous value
	 */
	public static synchronized boolean setSelectJtag(boolean select) {
		boolean previous = selectJtag;
		selectJtag = select;
		return previous;
	}

}
