/* Stand-in for Eclipse CDT's ICDescriptionDelta: what changed in a project description. */
package org.eclipse.cdt.core.settings.model;

public interface ICDescriptionDelta {
	int getChangeFlags();
}
