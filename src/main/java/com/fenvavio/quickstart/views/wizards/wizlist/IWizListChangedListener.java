/*
 * Callbacks fired when the wizard list selection changes, given either an id or a property map.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import java.util.Map;

public interface IWizListChangedListener
{
	void selectionChanged(String id, String description, String error, String errorDesc);
	void selectionChanged(Map<String, Object> properties, String description, String error);
}
