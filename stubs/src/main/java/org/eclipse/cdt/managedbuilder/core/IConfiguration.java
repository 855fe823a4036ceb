/* Stand-in for Eclipse CDT's IConfiguration: a build configuration (Debug, Release) with its tool chain and builder. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IConfiguration {
	String getId();

	String getName();

	IResource getOwner();

	IToolChain getToolChain();

	IBuilder getBuilder();

	String getArtifactName();

	String getArtifactExtension();

	void setName(String name);

	void setDescription(String description);

	void setArtifactName(String name);

	void setPrebuildStep(String step);

	void setPostbuildStep(String step);

	/** Takes a resource (project-relative path) out of the build of this configuration, or puts it back */
	void setExcluded(IPath path, boolean isFolder, boolean excluded);

	/** Sets an environment variable of the build; a null value removes it */
	void setEnvironmentVariable(String name, String value);
}
