/* Stand-in for Eclipse CDT's CProjectDescriptionEvent: a project description was applied. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public class CProjectDescriptionEvent {
	/** The event kind of a description that has been applied (saved) */
	public static final int APPLIED = 16;

	private final int type;
	private final IProject project;
	private final ICDescriptionDelta projectDelta;
	private final ICDescriptionDelta activeCfgDelta;

	public CProjectDescriptionEvent(int type, IProject project, ICDescriptionDelta projectDelta, ICDescriptionDelta activeCfgDelta) {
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
