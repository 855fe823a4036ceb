package com.fenvavio.utils.automation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Closes the workbench after a given time, to end an automated run.
 */
public class AutomationExitHandler {
	/**
	 * @param seconds the time after which the workbench closes
	 */
	public AutomationExitHandler(int seconds) {
		Job job = new Job("Automated exit") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (PlatformUI.isWorkbenchRunning()) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(seconds * 1000L);
	}
}
