package com.fenvavio.utils.general;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;

/**
 * Holds the C/C++ indexer off while projects are set up, then lets it index them.
 */
public class WSIndexerPause {
	/**
	 * @param postpone hold the indexer off from now on
	 */
	public WSIndexerPause(boolean postpone) {
		setPostponeIndexer(postpone);
	}

	/**
	 * Holds the indexer off, or lets it run again
	 */
	public void setPostponeIndexer(boolean postpone) {
		CCorePlugin.getDefault().getIndexManager().setPaused(postpone);
	}

	/**
	 * Indexes the project that was set up, once the indexer runs
	 */
	public void notifyIndexerSetup(IProject project) {
		if (project != null) {
			CCorePlugin.getDefault().getIndexManager().reindex(project);
		}
	}
}
