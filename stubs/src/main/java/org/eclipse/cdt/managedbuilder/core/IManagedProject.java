/* Stand-in for Eclipse CDT's IManagedProject: holds the configurations of a managed project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration[] getConfigurations();

	/** A new configuration with the settings of parent (its name too, until set) */
	IConfiguration createConfiguration(IConfiguration parent, String id);
}
