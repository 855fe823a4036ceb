/*
 * Registers the plugin's default preference values, which apply wherever the user has stored no
 * value of their own.
 */
package com.fenvavio.quickstart.prefs;

import com.fenvavio.quickstart.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize the preferences defaults.
 * 
 */
public class PrefInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * Only the removed-launch and web-browse flags default to off, and the indexer flag starts
	 * uninitialised.
	 */
	public void initializeDefaultPreferences() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault(IPrefConstants.AUTO_BROWSE_WEB_FLAG, false);
		store.setDefault(IPrefConstants.WIZARD_TEMPLATE_SUPORT, true);
		store.setDefault(IPrefConstants.INDEXER_PREF_INITIALISED, false);
		store.setDefault(IPrefConstants.AUTO_SHOW_PRJ_EXP_ON_LAUNCH_CHANGED, true);
		store.setDefault(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_ADDED, true);
		store.setDefault(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_REMOVED, false);
		store.setDefault(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_TERMINATED, true);
	}
}
