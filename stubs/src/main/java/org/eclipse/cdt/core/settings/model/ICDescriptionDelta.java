/* Stand-in for Eclipse CDT's ICDescriptionDelta: what changed in a description. */
package org.eclipse.cdt.core.settings.model;

public interface ICDescriptionDelta {
	int getChangeFlags();
}
