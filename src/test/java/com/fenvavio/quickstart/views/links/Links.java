package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.extension.QSEntryDatabase;
import com.fenvavio.utils.config.IQSEntryInternal;

/**
 * The links of the Quickstart entries, as the plug-in builds them from plugin.xml.
 */
final class Links {
	/**
	 * @return the link of the entry with that id
	 */
	static AbstractQSLink find(String id) throws Exception {
		// The database is rebuilt on each call. A missing id throws instead of returning null.
		AbstractQSLink link = find(new QSEntryDatabase().getQSDatabase(), id);
		if (link == null) {
			throw new IllegalArgumentException("No entry " + id); //$NON-NLS-1$
		}
		return link;
	}

	private static AbstractQSLink find(IQSEntryInternal[] entries, String id) {
		for (IQSEntryInternal entry : entries) {
			// The search is depth-first through the children, and the first entry with the id
			// wins.
			AbstractQSLink link = id.equals(entry.getId()) ? ((QSEntry) entry).getLink() : find(entry.getChildren(), id);
			if (link != null) {
				return link;
			}
		}
		return null;
	}
}
