/* Stand-in for NXP MCUXpresso's ILaunchConfigHandler: the handler of one kind of debug probe (LinkServer, PEMicro,
 * J-Link), which makes and updates a project's launch configurations for its probes. The configurations a handler made
 * carry its id in the attribute "launch.config.handler". */
package com.nxp.mcuxpresso.core.debug.launch;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ILaunchConfigHandler {
	String getId();

	/** Whether the handler can launch in this IDE */
	boolean isEnabled();

	boolean isLinkServer();

	/** The probe kind's name for menus; it may hold an '&' */
	String getProbeName();

	String getProbeId();

	Image getProbeImage();

	ILaunchConfigurationType getType();

	/** Whether the project has launch configurations of this handler */
	boolean exists(IProject project);

	/**
	 * Makes the launch configurations of this handler that the project lacks among the existing ones: for the active
	 * build configuration, or for every build configuration that builds a program.
	 *
	 * @param probe the probe whose serial number the new configurations keep when storeProbe, may be null
	 * @return the configurations made
	 */
	ILaunchConfiguration[] createMissingLaunchConfigurations(IProject project, ILaunchConfiguration[] existing,
			IProgressMonitor monitor, IDebugProbe probe, boolean storeProbe, boolean allBuildConfigurations) throws CoreException;

	/** Records the probe (by name) in the configurations, and its serial number when not null */
	void setProbe(ILaunchConfiguration[] configs, String probe, String serial);

	/**
	 * Makes or updates the configuration of this handler for the build configuration, whose output folder is buildPath.
	 *
	 * @param probe the probe whose serial number it keeps, may be null
	 * @return the configuration, saved when save is set
	 */
	ILaunchConfiguration refreshLaunchConfiguration(IProject project, IConfiguration cfg, IPath buildPath,
			ILaunchConfigurationType type, IDebugProbe probe, IProgressMonitor monitor, boolean save) throws CoreException;

	/** @return the handler's facts about the configuration as XML elements */
	Element[] getDebugInfo(Document doc, IProject project, ILaunchConfiguration config);
}
