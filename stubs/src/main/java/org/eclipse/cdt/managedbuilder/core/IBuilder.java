/* Stand-in for Eclipse CDT's IBuilder: the builder settings of a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder {
	void setParallelBuildOn(boolean on);

	/** The build command, instead of the managed build */
	void setCommand(String command);

	void setArguments(String arguments);
}
