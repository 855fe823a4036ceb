/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.CCorePlugin: the core singleton that hands out the project-description manager and the indexer. */
package org.eclipse.cdt.core;

import com.fenvavio.quickstart.stubs.cdt.Indexer;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;

public class CCorePlugin {
	private static final CCorePlugin DEFAULT = new CCorePlugin();
	private final Indexer indexer = new Indexer();

	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public IIndexManager getIndexManager() {
		return indexer;
	}
}
