/*
 * Builds a tree of QuickStart items from the extension registry and exposes its top-level sections
 * as a sorted array. The constructor reads each configuration element once and marks it visible or
 * not through the shared product settings. It then files the item by type into sections, groups or
 * entries, and drops types other than 1 to 3. Entries are attached under matching groups or
 * sections, groups under matching sections or other groups, and any item without a match aborts
 * construction with an exception.
 */
package com.fenvavio.quickstart.extension;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.config.IConfigurationSettings;
import com.fenvavio.utils.config.IQSEntryInternal;
import com.fenvavio.utils.config.ProductConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the QuickStart Extension registry and builds the QS database.
 */
public class QSEntryDatabase {
	private static final String WIZARD_ENTRY = "com.fenvavio.quickstart.wizards"; //$NON-NLS-1$

	private final QSEntry[] qsDatabase;
	/**
	 * Shared by all instances and fetched from the product configuration on first use; if that
	 * fetch returns null, the next call asks again.
	 */
	private static IConfigurationSettings configSettings = null;
	
	private static IConfigurationSettings getConfigSettings() {
		if (configSettings == null) {
			configSettings = ProductConfiguration.getConfigurationSettings();
		}
		return configSettings;
	}

	public QSEntryDatabase() throws Exception {
		this(null, true);
	}
	
	public QSEntryDatabase(IQSBar bar, boolean singleParent) throws Exception {
		final IConfigurationSettings visChecker = getConfigSettings();
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IConfigurationElement[] extensions = reg.getConfigurationElementsFor("com.fenvavio.quickstart.entries"); //$NON-NLS-1$
		final ArrayList<QSEntry> sections = new ArrayList<QSEntry>();
		final ArrayList<QSEntry> groups = new ArrayList<QSEntry>();
		final ArrayList<QSEntry> entries = new ArrayList<QSEntry>();

		boolean enabled;
		QSEntry entry;

		// Pass 1: load settings (sort by type)
		for (IConfigurationElement element : extensions) {
			entry = new QSEntry(element, bar);
			// With no settings available every item is disabled, yet disabled items are still
			// linked into the tree below.
			enabled = (visChecker != null) && visChecker.isEntryVisible(entry);
			entry.setEnabled(enabled);
			switch (entry.getType()) {
			case 1: // section
				sections.add(entry);
				break;
			case 2: // group
				groups.add(entry);
				break;
			case 3: // entry
				entries.add(entry);
				break;
			}
		}

		// Pass 2: Link Entries to Parent Groups
		QSEntry[] parents;
		int n;

		for (int i = 0; i < entries.size(); i++) {
			entry = entries.get(i);
			parents = findParents(groups, sections, entry.getParentIds());
			if (parents.length > 0) {
				// With singleParent only the first match is used, and groups are searched before
				// sections, so for parent ids "s1, g1" where g1 is a group the entry goes under
				// g1.
				n = singleParent ? 1 : parents.length;
				for (int j = 0; j < n; j++) {
					parents[j].addChild(entry);
				}
			}
			else
				throw new Exception(String.format("Entry '%s' cannot find parent id '%s'", entry.getId(), asString(entry.getParentIds())));
		}

		// Pass 3: Link Groups to Parent Sections
		for (int i = 0; i < groups.size(); i++) {
			entry = groups.get(i);
			parents = findParents(sections, groups, entry.getParentIds());
			if (parents.length > 0) {
				n = singleParent ? 1 : parents.length;
				for (int j = 0; j < n; j++) {
					parents[j].addChild(entry);
				}
			}
			else
				throw new Exception(String.format("Entry %s cannot find parent %s", entry.getId(), asString(entry.getParentIds())));
		}

		// Only sections are copied out, so groups and entries are reachable only as children of
		// their parents.
		qsDatabase = new QSEntry[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			qsDatabase[i] = sections.get(i);
		}

		// Pass 4: Set the order
		Arrays.sort(qsDatabase);
		printIt();
	}

	/**
	 * Joins with a comma and space, e.g. {"a","b"} gives "a, b"; an empty array gives an empty
	 * string.
	 */
	private static String asString(String[] strings) {
		StringBuilder sb = new StringBuilder();

		for (String s : strings) {
			if (sb.length() > 0) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(s);
		}
		return sb.toString();
	}
	
	public void printIt() {
		if (Activator.getDefault().isTracing() && (qsDatabase != null)) {
			printEntries(qsDatabase);
		}
	}
	
	private void printEntries(IQSEntryInternal[] entries) {
		for (IQSEntryInternal entry : entries) {
			printEntries(entry.getChildren());
		}
	}

	private static QSEntry[] findParents(ArrayList<QSEntry> first, ArrayList<QSEntry> second, String[] parentIds) {
		final ArrayList<QSEntry> parent = findParents(first, parentIds);
		
		parent.addAll(findParents(second, parentIds));
		return parent.toArray(new QSEntry[parent.size()]);
	}

	/**
	 * Walks ids in order and compares each, trimmed, with every candidate id, so a duplicated id
	 * yields the same parent twice; a null list gives no matches.
	 */
	private static ArrayList<QSEntry> findParents(ArrayList<QSEntry> candidates, String[] ids) {
		final ArrayList<QSEntry> parents = new ArrayList<QSEntry>();
		
		if (candidates == null) {
			return parents;
		}
		for (String element : ids) {
			for (QSEntry candidate : candidates) {
				if (element.trim().equals(candidate.getId())) {
					parents.add(candidate);
				}
			}
		}
		
		return parents;
	}

	public QSEntry[] getQSDatabase() {
		return qsDatabase;
	}
}
