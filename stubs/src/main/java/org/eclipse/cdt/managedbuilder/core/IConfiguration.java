/* Stand-in for Eclipse CDT's IConfiguration: a build configuration (Debug, Release) with its tool chain and builder. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IConfiguration {
	String getId();

	String getName();

	IResource getOwner();

	IToolChain getToolChain();

	IBuilder getBuilder();

	String getArtifactName();

	String getArtifactExtension();
}
