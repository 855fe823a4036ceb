/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICElement: an element of the C model, which knows its C project. */
package org.eclipse.cdt.core.model;

public interface ICElement {
	ICProject getCProject();
}
