/* Stand-in for Eclipse CDT's ICProjectDescriptionListener: told when a project description changes. */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionListener {
	void handleEvent(CProjectDescriptionEvent event);
}
