/* Stand-in for Eclipse CDT's ProcessFailureException: a template process failed. */
package org.eclipse.cdt.core.templateengine.process;

public class ProcessFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProcessFailureException(String message) {
		super(message);
	}
}
