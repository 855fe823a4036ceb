package com.fenvavio.utils.config;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An entry of the Quickstart panel: a section (1), a group (2) or an entry (3), ordered among its siblings.
 */
public interface IQSEntryInternal extends Comparable<IQSEntryInternal> {
	IQSEntryInternal[] getChildren();

	String getLabel();

	String getId();

	String getTooltip();

	/** @return 1 section, 2 group, 3 entry */
	int getType();

	String getTool();

	/** @return 1 push, 2 check, 8 radio */
	int getStyle();

	Image getImage();

	ImageDescriptor getImageDescriptor();

	Image getBigImage();

	boolean isCollapsed();

	String getOption(String key);

	void setShown();

	void addParent(IQSEntryInternal parent) throws Exception;

	void dispose();
}
