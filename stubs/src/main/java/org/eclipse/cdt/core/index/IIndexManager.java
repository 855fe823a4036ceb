/* Stand-in for Eclipse CDT's IIndexManager: the indexer of the C/C++ projects, which can be held off while projects are
 * set up. */
package org.eclipse.cdt.core.index;

import org.eclipse.core.resources.IProject;

public interface IIndexManager {
	/** Holds the indexer off (requests wait), or lets it run the waiting requests */
	void setPaused(boolean paused);

	/** Indexes the project again, once the indexer runs */
	void reindex(IProject project);
}
