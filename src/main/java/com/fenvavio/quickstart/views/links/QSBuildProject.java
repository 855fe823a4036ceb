/*
 * A quick-start link that builds the selected project. init picks the entry's image or a default,
 * registers for project-selection events and stores the entry's "type" option. getBuildType
 * matches that string, ignoring case, against the buildTypes table and falls back to the first
 * entry (incremental) when nothing matches, including when the option is null. isEnabled and
 * buildProject both resolve the kind through getBuildType, so changing the stored type changes
 * both.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.ProjectUtils;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.swt.graphics.Image;

public class QSBuildProject extends AbstractQSLink {

	protected static final String BUILD_TYPE_INCREMENTAL = "incremental";
	protected static final String BUILD_TYPE_FULL = "full";
	protected static final String BUILD_TYPE_CLEAN = "clean";
	protected static final String BUILD_TYPE_AUTO = "auto";
	protected static final String BUILD_TYPE_BUILDALL = "buildAll";
	
	/**
	 * Pairs an option name with an IncrementalProjectBuilder kind, plus a flag that is passed to
	 * BuildUtils as its build-all argument.
	 */
	public static class BuildType {
		String name;
		int buildType;
		boolean buildAll;
		
		public BuildType(String name, int type, boolean buildAll) {
			this.name = name;
			this.buildType = type;
			this.buildAll = buildAll;
		}
		
		public BuildType (String name, int type) {
			this (name, type, false);
		}
	}
	
	/**
	 * Order matters: index 0 is the fallback in getBuildType. "buildAll" reuses FULL_BUILD and
	 * differs from "full" only by its flag.
	 */
	BuildType[] buildTypes = new BuildType[] {
			new BuildType(BUILD_TYPE_INCREMENTAL, IncrementalProjectBuilder.INCREMENTAL_BUILD),
			new BuildType(BUILD_TYPE_FULL, IncrementalProjectBuilder.FULL_BUILD),
			new BuildType(BUILD_TYPE_CLEAN, IncrementalProjectBuilder.CLEAN_BUILD),
			new BuildType(BUILD_TYPE_AUTO, IncrementalProjectBuilder.AUTO_BUILD),
			new BuildType(BUILD_TYPE_BUILDALL, IncrementalProjectBuilder.FULL_BUILD, true),
		};
	
	private String type;
	
	private BuildType getBuildType() {
		for (BuildType buildType : buildTypes) {
			// equalsIgnoreCase returns false for a null type, so a missing option reaches the
			// fallback, as does an unknown one such as "rebuild".
			if (buildType.name.equalsIgnoreCase(type)) return buildType;
		}
		// Fall through case
		return buildTypes[0];
	}
	
	@Override
	public void init(IQSBar qsBar, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) img = getImage("build_exec.png"); //$NON-NLS-1$
		super.init(qsBar, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
		setBuildType(entry.getOption("type"));
	}

	protected void setBuildType(String type) {
		this.type = type;		
	}
	
	@Override
	public boolean isEnabled() {
		BuildType buildType = getBuildType();
		// A build-all link is enabled even with no project selected.
		if (buildType.buildAll) return true;
		
		IProject project = getProject();
		IManagedBuildInfo info = getBuildInfo(project);
		// Without a selected project or managed build info the link is disabled; otherwise it also
		// needs an open CDT project.
		if (project == null || info ==null) return false;
		if (project.isOpen() && ProjectUtils.isCDTProject(project)) return true;
		return false;
	}

	@Override
	public void linkSelected() {
		buildProject(false);
	}
	
	protected boolean buildProject(boolean waitForJob) {
		// The kind and flag are resolved separately, both from the current type, so with type
		// "buildAll" this passes FULL_BUILD and true.
		return BuildUtils.buildProject(getProject(), getFormattedLabel(), getBuildType().buildType, getBuildType().buildAll, waitForJob);
	}

}
