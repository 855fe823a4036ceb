package com.fenvavio.quickstart.views;

import com.fenvavio.quickstart.utils.QSUtilDebug;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;

/**
 * A simple class that handles the debug command for the currently selected project.
 * 
 */
public class DebugCommandHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = Utils.getSelectedProject();
		QSUtilDebug.linkSelected(false, project);
		return null;
	}
}
