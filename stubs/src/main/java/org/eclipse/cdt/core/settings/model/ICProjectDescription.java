/* Stand-in for Eclipse CDT's ICProjectDescription: the configurations of a C/C++ project and the active one. */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {
	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription[] getConfigurations();
}
