/* Stand-in for Eclipse CDT's ICConfigurationDescription: a configuration as the description model sees it. */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
	String getId();
}
