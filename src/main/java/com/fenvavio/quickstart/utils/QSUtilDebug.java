/*
 * Static helpers that build a project and start a debug session from a link click. The Event
 * overload sends a Shift-click through a probe dialog that replaces all existing launch
 * configurations, and any other click goes to the boolean overload. That overload either
 * terminates running sessions and relaunches them, or selects and creates configurations. Both
 * paths end in the array overload, which builds and launches when exactly one configuration
 * remains and opens the launch dialog when several do. isEnabled decides availability, and
 * getBuildInfo with getConfigName supply the active build configuration name used when selecting
 * launches.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.AbstractDebugProbe;
import com.nxp.mcuxpresso.core.debug.launch.IDebugProbe;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.ITerminateHandler;
import org.eclipse.debug.internal.ui.actions.RelaunchActionDelegate;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/*
 * 
 * Class contains some utilities for debugging. 
 */

@SuppressWarnings("restriction")
public class QSUtilDebug {

	public static IManagedBuildInfo getBuildInfo(IProject project) {
		
		if (project == null)
			return null;
		else
			return ManagedBuildManager.getBuildInfo(project);

	}

	public static String getConfigName(IManagedBuildInfo info) {
		if (info == null)
			return null;
		else
			return info.getConfigurationName();

	}

	/**
	 * Returns true for an open executable or make project; with terminateFirst it also needs a
	 * running launch, e.g. 3 matching launches with 2 terminated gives 3 - 2 = 1 > 0, so true.
	 */
	public static boolean isEnabled(boolean terminateFirst,
			IProject project ) {
	
		
		if (project == null)
			return false;

		if (project.isOpen() && (ProjectUtils.isExecutableProject(project) || ProjectUtils.isMakeProject(project))) {
			if (terminateFirst) {				
				ILaunch[] launches = NXPLaunchConfigUtils.findMatchingLaunch(project);
				int terminated = 0;
				for (ILaunch launch : launches) {
					if (launch.isTerminated()) {
						terminated++; 
					}
				}
				if (launches.length - terminated >0) {
					return true;
				}
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	public static void linkSelected(Event event, final boolean terminateFirst,
			IProject project ) {
		
		if (project == null)
			return;
		
		// Shift held: the user picks a probe and the project's configurations are rebuilt for it.
		if ( (event.stateMask & SWT.SHIFT ) !=0){
			try {
				if ( !NXPLaunchConfigUtils.preventDebug(project) ) {
				    IDebugProbe probe = NXPLaunchConfigUtils.openProbesDialog(project, null, null, false, null, AbstractDebugProbe.DEBUG_CAPABILITY_FILTER);
					if (probe != null) {
						ILaunchConfiguration[] existing = NXPLaunchConfigUtils.getLaunchConfigurations(project);
						if (existing != null) {
							for (ILaunchConfiguration launch : existing) {
									// Every existing configuration is deleted before new ones are
									// created for the chosen probe.
									NXPLaunchConfigUtils.deleteLaunch(launch);
							}
							try {
								// Refreshes the project after the deletions; a failure here is
								// only logged, and the new configurations are still created.
								project.refreshLocal(IFile.DEPTH_INFINITE, new NullProgressMonitor());
							} catch (CoreException e) {
								Activator.getDefault().log(e);
							}
						} 
											
						ILaunchConfigHandler handle = probe.getHandler();
						// Passing an empty array means no existing configurations are given, so
						// the handler creates a full set for the chosen probe.
						ILaunchConfiguration[] overrideLaunches = handle.createMissingLaunchConfigurations(project,
								new ILaunchConfiguration[0], null, probe, true, false);
						if (overrideLaunches != null && overrideLaunches.length != 0) {
							linkSelected(overrideLaunches, project);
						} 
					} 
				}
			} catch (Exception e) {
				Reporter.log(e);
			}
		}
		else {
			linkSelected(terminateFirst, project );
		}
		
	}
	public static void linkSelected(ILaunchConfiguration[] launches, IProject project) {

		if (project == null)
			return;

		// A null project info gives a null configuration name, which is passed on unchanged.
		String activeConfig = getConfigName(getBuildInfo(project));
		IConfiguration buildConfig = BuildUtils.getBuildConfiguration(project, activeConfig);		
		if (launches == null || launches.length == 0 ) {
			return;
		} else {
			// selectLaunch narrows the candidates using the active build configuration; its result
			// picks the branch below: one launches, several open the dialog, and null or empty
			// does nothing.
			launches = NXPLaunchConfigUtils.selectLaunch(project, null, launches, buildConfig);
			if (launches != null && launches.length == 1) {
				try {

					// The debug session starts only when the build reports completion.
					boolean buildCompleted = NXPLaunchConfigUtils.build(
							project, project.getName(), launches[0]);

					if (buildCompleted) {
						NXPLaunchConfigUtils.launchDebugSession(launches[0],
								ILaunchManager.DEBUG_MODE, false);
					}

				} catch (CoreException e) {
					Activator.getDefault().reportException(e);
				}
			} else if (launches != null && launches.length > 1) {
				StructuredSelection selection = new StructuredSelection(launches);
				NXPLaunchConfigUtils.openLaunchConfigurationDialogOnGroup(selection);
			}
		}
	}

	public static void linkSelected(final boolean terminateFirst,
			IProject project ) {
		
		if (NXPLaunchConfigUtils.preventDebug(project)) {
			return;
		}

		String activeConfig = getConfigName(getBuildInfo(project));

		ILaunchConfiguration[] launches = null;

		IConfiguration buildConfig = BuildUtils.getBuildConfiguration(project, activeConfig);
		
		ILaunchConfiguration[] existing = NXPLaunchConfigUtils.getLaunchConfigurations(project, true);
		ILaunchConfiguration[] selectedLaunches=null;
		
		// With terminateFirst, running launches are terminated and relaunched in debug mode, and
		// no configurations are selected or created.
		if (terminateFirst) {			
			for (ILaunchConfiguration launch : existing) {
				for (final ILaunch l : NXPLaunchConfigUtils.findMatchingLaunch(new ILaunchConfiguration[] { launch })) {

					// Launches that cannot terminate or have already terminated are skipped, so
					// they are not relaunched.
					if (!l.canTerminate() || l.isTerminated()) {
						continue;
					}
										
					// A final copy captured by the anonymous request, so done() relaunches the
					// configuration that owns this launch.
					final ILaunchConfiguration lConfig = launch;
					ITerminateHandler handler = l.getAdapter(ITerminateHandler.class);
					// Relaunch in debug mode once the running launch has terminated
					handler.execute(new IDebugCommandRequest() {
						
						private IStatus status;
						private boolean cancel = false;
						
						@Override
						public void setStatus(IStatus status) {
							this.status = status;
						}
						
						@Override
						public boolean isCanceled() {							
							return cancel;
						}
						
						@Override
						public IStatus getStatus() {
							return status;
						}
						
						@Override
						public void done() {
							RelaunchActionDelegate.relaunch(lConfig, ILaunchManager.DEBUG_MODE);
						}
						
						@Override
						public void cancel() {
							cancel = true;
						}
						
						@Override
						public Object[] getElements() {
							// The terminate handler acts on this single launch.
							return new Object[] { l };
						}
					});
					
				} 
			}
			
			
			return;
			
		}else {

			// With no existing configurations, selectedLaunches stays null and creation still
			// proceeds; a null selection result stops here.
			if (existing != null && existing.length != 0) {
				selectedLaunches = NXPLaunchConfigUtils.selectLaunch(project, null, existing, buildConfig);
				if(selectedLaunches ==null) {
					return;
				}
			}
			// The created configurations are narrowed by filterLaunches against the selection,
			// then built and launched through the array overload.
			launches = NXPLaunchConfigUtils.createLaunchConfigurations(project, existing, selectedLaunches);
			
			launches=NXPLaunchConfigUtils.filterLaunches(launches, selectedLaunches);
			
			linkSelected(launches, project);
			return;
			
		}
				
		
	}

}
