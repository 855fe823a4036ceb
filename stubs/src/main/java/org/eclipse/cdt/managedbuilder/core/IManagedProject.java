/* Stand-in for Eclipse CDT's IManagedProject: holds the configurations of a managed project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration[] getConfigurations();
}
