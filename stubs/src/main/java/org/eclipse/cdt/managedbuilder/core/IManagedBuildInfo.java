/* Stand-in for Eclipse CDT's IManagedBuildInfo: the managed-build settings of one project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	/** @return the name of the active build configuration */
	String getConfigurationName();
}
