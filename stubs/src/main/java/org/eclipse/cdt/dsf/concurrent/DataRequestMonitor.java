/* Stand-in for Eclipse CDT's DSF DataRequestMonitor: the monitor of an asynchronous request, with its status.
 * When the request is done it runs handleCompleted on its executor, which completes the parent monitor if there is one. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DataRequestMonitor<V> {
	private final Executor executor;
	private final DataRequestMonitor<?> parent;
	private volatile IStatus status = Status.OK_STATUS;

	public DataRequestMonitor(Executor executor, DataRequestMonitor<?> parent) {
		this.executor = executor;
		this.parent = parent;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	/** The request is finished: handleCompleted runs on the executor */
	public void done() {
		executor.execute(this::handleCompleted);
	}

	protected void handleCompleted() {
		if (parent != null) {
			parent.setStatus(status);
			parent.done();
		}
	}
}
