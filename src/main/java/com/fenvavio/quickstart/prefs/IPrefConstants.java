package com.fenvavio.quickstart.prefs;

/**
 * Constants for the features defined in the preferences store.
 * 
 */
public interface IPrefConstants {
	String INDEXER_PREF_INITIALISED = "indexerInitialised"; //$NON-NLS-1$ 	
	String AUTO_BROWSE_WEB_FLAG = "autpBrowseWeb"; //$NON-NLS-1$
	String WIZARD_TEMPLATE_SUPORT = "wizardTemplateSupport"; //$NON-NLS-1$
	String AUTO_SHOW_PRJ_EXP_ON_LAUNCH_CHANGED = "autoShowPrjExplOnLaunchChanged"; //$NON-NLS-1$
	String AUTO_SEL_PRJ_ON_LAUNCH_ADDED = "autoSelPrjOnLaunchAdded"; //$NON-NLS-1$
	String AUTO_SEL_PRJ_ON_LAUNCH_REMOVED = "autoSelPrjOnLaunchRemoved"; //$NON-NLS-1$
	String AUTO_SEL_PRJ_ON_LAUNCH_TERMINATED = "autoSelPrjOnLaunchTerminated"; //$NON-NLS-1$
}
