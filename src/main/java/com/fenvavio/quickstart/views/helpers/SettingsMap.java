package com.fenvavio.quickstart.views.helpers;

import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;

// MAP setting-id to option, for use when converting import settings to options
// This mapping extends the OPTION defined in the extension point 
public class SettingsMap extends Properties {
	private static final long serialVersionUID = 8311879388041062841L;

	IConfigurationElement[] children = null;

	// the children elements of the MAP property
	public IConfigurationElement[] getChildren() {
		return this.children;
	}

	public void setChildren(final IConfigurationElement[] kids) {
		this.children = kids;
	}

}
