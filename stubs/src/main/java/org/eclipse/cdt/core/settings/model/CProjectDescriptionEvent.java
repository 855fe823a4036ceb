/* Stand-in for Eclipse CDT's CProjectDescriptionEvent: a description of a project was applied (kind APPLIED = 16). */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public class CProjectDescriptionEvent {
	public static final int APPLIED = 16;

	private final int type;
	private final IProject project;
	private final ICDescriptionDelta projectDelta;
	private final ICDescriptionDelta activeCfgDelta;

	public CProjectDescriptionEvent(int type, IProject project, ICDescriptionDelta projectDelta,
			ICDescriptionDelta activeCfgDelta) {
		this.type = type;
		this.project = project;
		this.projectDelta = projectDelta;
		this.activeCfgDelta = activeCfgDelta;
	}

	public int getEventType() {
		return type;
	}

	public IProject getProject() {
		return project;
	}

	public ICDescriptionDelta getProjectDelta() {
		return projectDelta;
	}

	public ICDescriptionDelta getActiveCfgDelta() {
		return activeCfgDelta;
	}

	public ICDescriptionDelta getDefaultSettingCfgDelta() {
		return null;
	}
}
