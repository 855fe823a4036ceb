/* Stand-in for Eclipse CDT's IBuilder: the builder settings of a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder {
	void setParallelBuildOn(boolean on);
}
