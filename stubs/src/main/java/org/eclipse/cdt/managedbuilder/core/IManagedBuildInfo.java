/* Stand-in for Eclipse CDT's IManagedBuildInfo: a project's build model with its active ("default") configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	String getConfigurationName();

	IManagedProject getManagedProject();

	IConfiguration getDefaultConfiguration();

	boolean setDefaultConfiguration(String name);
}
