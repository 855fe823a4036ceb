/* Stand-in for Eclipse CDT's IToolChain: the tools of a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {
	ITool[] getTools();
}
