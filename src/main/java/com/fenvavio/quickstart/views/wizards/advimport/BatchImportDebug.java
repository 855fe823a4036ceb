/*
 * Drives one automated debug session for a launch configuration and waits for it to end.
 * handleDebugging disables every enabled breakpoint, switches two automation preferences on,
 * registers the listener and starts the launch through handleDebug. It then takes states from
 * debugStateQueue via getDebugState until a TERMINATE arrives. The listener runs on whatever
 * thread delivers debug events and turns each event into a DebugState on the shared queue; events
 * mapped to NONE are dropped. A stop in an exit or hard-fault frame ends the session and may dump
 * consoles.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.automation.AutomationPreferences;
import com.fenvavio.utils.general.ICRTDebugEventInfoStop;
import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

public class BatchImportDebug {
	private final ILaunchConfiguration launch;

	/**
	 * Milliseconds, used as the per-poll wait and overall limit in getDebugState and as the pauses
	 * before terminating and dumping consoles; zero means wait without limit and pause not at all.
	 */
	private int debugTimeout = 0;
	
	/**
	 * Filled by the listener and drained by getDebugState; created without a capacity, so put does
	 * not block waiting for space.
	 */
	final LinkedBlockingQueue<DebugState> debugStateQueue = new LinkedBlockingQueue<DebugState>();

	
	/**
	 * The debug event listener to use for this even sequence.
	 */
	private final IDebugEventSetListener debugEventListener = new IDebugEventSetListener() {

		public void handleDebugEvents(DebugEvent[] events) {
			for (DebugEvent event : events) {
				// Starts as NONE so events matching no branch below are logged but never queued.
				DebugState debugState = new DebugState(DebugStateEnum.NONE);

				int kind = event.getKind();
				int detail = event.getDetail();
				Object source = event.getSource();

				if (kind == DebugEvent.MODEL_SPECIFIC) {
					MIFrame frame = null;
					if (source instanceof ICRTDebugEventInfoStop) {
						ICRTDebugEventInfoStop stopInfo = (ICRTDebugEventInfoStop) source;
						frame = stopInfo.getFrame();
					}
					// Model-specific events are told apart only by the detail code; any other
					// detail becomes INIT.
					if (detail == 1048576) {
						debugState = new DebugState(DebugStateEnum.BREAKPOINT);
					} else if (detail == 524288) {
						assert (frame != null);
						// The frame text is kept so handleDebugging can match it against exit and
						// fault handler names.
						debugState = new DebugState(DebugStateEnum.STOPPED, frame.toString());
					} else {
						debugState = new DebugState(DebugStateEnum.INIT);
					}
				} else if (debugStateQueue.isEmpty() && kind == DebugEvent.CREATE) {					
					debugState = new DebugState(DebugStateEnum.START);
				} else if (source.getClass().getSimpleName().equals("GDBProcess") && kind == DebugEvent.TERMINATE) {
					debugState = new DebugState(DebugStateEnum.TERMINATE);
				}

				Reporter.logDebug(Activator.getDefault().getPluginID(), String.format("kind=%x detail=%x source=%s debugState=%s",kind, event.getDetail(),event.getSource().getClass().getName(),debugState.toString()));
				// Retries put after an interruption so a real state is not lost; NONE leaves the
				// loop without queueing.
				boolean added = false;
				do { 
					try {
						if (debugState.getState() == DebugStateEnum.NONE) {
							break;
						}						
						debugStateQueue.put(debugState);
						added = true;
					} catch (InterruptedException e) {
						Activator.getDefault().log(e);
					}
				} while (!added);
			}
		}
	};
	
	public BatchImportDebug(ILaunchConfiguration launch, int debugTimeout) {
		this.launch = launch;
		this.debugTimeout= debugTimeout;
	}

	/**
	 * Blocks the calling thread until a TERMINATE state is taken, or until getDebugState throws on
	 * timeout; breakpoints disabled here are not re-enabled afterwards.
	 */
	public void handleDebugging(IProject project, String[] dumpConsoles, IProgressMonitor monitor) throws Exception {
			boolean terminated = false;

			monitor.setTaskName("disableBreakpoints");

			IBreakpoint breakpoints[] = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
			for (IBreakpoint breakpoint : breakpoints) {
				try {
					if (breakpoint.isEnabled())
						breakpoint.setEnabled(false);
				} catch (CoreException e) {
					Activator.getDefault().log(e);
				}
			}

			// Clearing first makes the listener's empty-queue START rule apply to this launch and
			// drops states left from an earlier run.
			debugStateQueue.clear();
			// The values returned by these setters are written back in the finally block.
			boolean debugAuto = AutomationPreferences.setDebugAutomated(true);
			boolean selectJtag = AutomationPreferences.setSelectJtag(true);
			try {
				handleDebug(monitor);
				while (!terminated) {
					DebugState debugState = getDebugState();
					switch (debugState.getState()) {
					case STOPPED:{
						Activator.getDefault().trace(debugState.toString()); 
						// A stop counts as the end of the program only when the frame text names
						// an exit routine or the hard fault handler; other stops are ignored and
						// the loop keeps waiting.
						if (debugState.toString().contains( "__sys_appexit" ) || 
							debugState.toString().contains( "__my_sys_appexit" ) ||
							debugState.toString().contains( "HardFault_Handler" )) {
							final IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
							// Consoles are gathered before the launch is terminated, and that list
							// is what gets dumped.
							IConsole[] consoles = consoleManager.getConsoles();
							// Sleep to give running code time to output results
							Activator.getDefault().trace("Sleeping " + debugTimeout + " before terminating debug session." );
							Thread.sleep(debugTimeout);				
							NXPLaunchConfigUtils.terminateLaunches(launch);
							// An empty dumpConsoles array skips the second pause and the dump.
							if (dumpConsoles.length > 0) {
							    Activator.getDefault().trace("Sleeping " + debugTimeout + " before dumping consoles." );
								Thread.sleep(debugTimeout);
								monitor.setTaskName("dumpConsoles");
								BatchImport.dumpConsoles(project, dumpConsoles, consoles);
							}
						}
						break;
					}
					// Only this case ends the loop, followed by a one-second pause before the
					// listener is removed.
					case TERMINATE:
						Activator.getDefault().trace("Terminated!!");
						terminated = true;
						Thread.sleep(1000);
						break;
					default:
						break;
					}
				}
			} finally {
				// Runs even when launching or waiting throws, so the listener added in handleDebug
				// does not outlive this call and both preferences are restored.
				DebugPlugin.getDefault().removeDebugEventListener(this.debugEventListener);
				AutomationPreferences.setDebugAutomated(debugAuto);
				AutomationPreferences.setSelectJtag(selectJtag);			
			}
	}

	/**
	 * Throws once more than timeoutMillis have passed since start; with zero or less there is no
	 * limit, and the 100 ms sleep keeps getDebugState from spinning, because its poll then returns
	 * at once.
	 */
	public void checkTimeout(long start, int timeoutMillis, String timeoutMsg) throws TimeoutException {
		boolean timeout = timeoutMillis > 0;
		long diff = System.currentTimeMillis() - start;
				
		if (timeout && ((diff) > timeoutMillis)) {
			throw new TimeoutException(timeoutMsg);
		}
		if (!timeout) {
			try {
				Thread.sleep(100);	// Sleep a bit to not be a busy loop. Maybe this should be configurable.
			} catch (InterruptedException e) {
				Activator.getDefault().log(e);
			}				
		}				
		}

	public DebugState getDebugState() throws Exception {
		long startTime = System.currentTimeMillis();
		DebugState debugState;
		
	    do {
	    	// With debugTimeout 5000 and no events, each poll returns null after about 5000 ms and
	    	// checkTimeout throws once the total elapsed time exceeds 5000 ms.
	    	debugState = debugStateQueue.poll(debugTimeout, TimeUnit.MILLISECONDS);    	
	    	checkTimeout(startTime, debugTimeout, "Timeout waiting for debugger to change state");
	    } while (debugState == null);
	    
	    Activator.getDefault().trace("**DebugState=" + debugState.toString());
		return debugState;
	}
	
	/**
	 * Registers the listener before starting the launch so early events are caught; a
	 * CoreException is traced and rethrown to handleDebugging, whose finally removes the listener.
	 */
	private void handleDebug(IProgressMonitor monitor) throws CoreException {
		try {
			monitor.setTaskName("buildAndLaunch");
			DebugPlugin.getDefault().addDebugEventListener(this.debugEventListener);		
			NXPLaunchConfigUtils.launchDebugSession(this.launch, ILaunchManager.DEBUG_MODE, false);
		} catch (org.eclipse.core.runtime.CoreException e) {
			Activator.getDefault().trace(e);
			throw e;
		}

	}

	enum DebugStateEnum {
		NONE, INIT, START, BREAKPOINT, STOPPED, TERMINATE,
	};

	private static class DebugState {
		DebugStateEnum state;

		String frame;

		DebugState(DebugStateEnum s, String f) {
			state = s;
			frame = f;
		}

		DebugState(DebugStateEnum s) {
			this(s, null);
		}

		DebugStateEnum getState() {
			return state;
		}
		
		/**
		 * Gives, for example, "STOPPED Frame:" followed by the frame text, or just the state name;
		 * handleDebugging searches this text for handler names.
		 */
		public String toString() {
			return frame == null ? String.format("%s", state.toString()) : String.format("%s Frame:%s", state.toString(), frame);
		}
	}

}
