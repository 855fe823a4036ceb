/* Stand-in for Eclipse CDT's ICProjectDescriptionWorkspacePreferences: workspace settings of the description model. */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionWorkspacePreferences {
	void setConfigurationRelations(int relations);
}
