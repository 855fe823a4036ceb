/*
 * Adds a lastSelected query that takes a QSEntry to the internal entry contract.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.utils.config.IQSEntryInternal;

public interface IQSEntry extends IQSEntryInternal {
	public boolean lastSelected(QSEntry entry);
}
