/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICProject: the C model element of a project. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {
	IProject getProject();
}
