/*
 * A debug link on a project. init sets terminateFirst when the "type" option is "terminate" in any
 * case, and isEnabled and both linkSelected forms pass that flag and the current project to
 * QSUtilDebug. It calls the four-argument init directly, so QSBuildProject's init and setBuildType
 * do not run here.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.utils.QSUtilDebug;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.Utils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

/**
 * Allows the user to debug a project
 *
 */
@SuppressWarnings("restriction")
public class QSDebug extends QSBuildProject  {

	public static final String[] sViewList = Utils.getStandardViewList();
	
	public boolean terminateFirst = false;
		
	@Override
	public String getTooltip() {
		// On a toolbar the tooltip is the formatted label; elsewhere the inherited tooltip is
		// used.
		if (isToolbar()) {
			return getFormattedLabel();
		}
		else return super.getTooltip();
	}
	
	@Override
	public void init(IQSBar qsBar, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) img = getImage("debug_exc.png"); //$NON-NLS-1$

		// Check for the terminate-first option
		String type = entry.getOption("type"); //$NON-NLS-1$
		if ("terminate".equalsIgnoreCase(type)) //$NON-NLS-1$
		{
			terminateFirst = true;
		}

		super.init(qsBar, entry, img, FLAG_PROJECT_SELECTION | EVENT_FLAG_SELECTION);
	}

	@Override
	public boolean isEnabled() {
		return QSUtilDebug.isEnabled(terminateFirst, getProject());
	}

	@Override
	public void linkSelected(Event event) {
		QSUtilDebug.linkSelected(event, terminateFirst, getProject());
	}
	
	@Override
	public void linkSelected()
	{
		QSUtilDebug.linkSelected(terminateFirst, getProject());
	}
	
}
