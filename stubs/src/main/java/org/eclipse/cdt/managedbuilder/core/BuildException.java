/* Stand-in for Eclipse CDT's BuildException: a checked error of the managed-build model. */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
