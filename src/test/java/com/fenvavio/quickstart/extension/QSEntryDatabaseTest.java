/*
 * Checks the Quickstart entry database built from plug-in extensions. The first test expects three
 * things: sections sorted by order, the create section placed before the extras section, and the
 * extras section's first group holding four entries in a fixed order. The second test adds an
 * entry whose parent id matches no entry, and expects constructing the database to throw with that
 * id in the message. That extra entry exists in the registry only for the duration of the test.
 */
package com.fenvavio.quickstart.extension;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IExtension;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.TestRegistry;
import com.fenvavio.quickstart.views.links.QSHelp;
import com.fenvavio.utils.config.IQSEntryInternal;

public class QSEntryDatabaseTest {
	@Test
	public void buildsOrderedSectionsGroupsAndEntriesFromPluginXml() throws Exception {
		QSEntry[] sections = new QSEntryDatabase().getQSDatabase();
		String[] ids = Arrays.stream(sections).map(QSEntry::getId).toArray(String[]::new);
		int create = Arrays.asList(ids).indexOf("com.fenvavio.quickstart.create"); //$NON-NLS-1$
		int extras = Arrays.asList(ids).indexOf("com.fenvavio.quickstart.extras"); //$NON-NLS-1$
		// create >= 0 proves the create section exists. create < extras also fails when extras is
		// missing, because indexOf then returns -1.
		assertTrue(create >= 0 && create < extras, Arrays.toString(ids));
		// Each neighbouring pair is compared with <=, so sections with equal orders still pass.
		for (int i = 1; i < sections.length; i++) {
			assertTrue(sections[i - 1].getOrder() <= sections[i].getOrder());
		}
		// The group is the first child of the extras section, and its children are listed in the
		// order the database gives them.
		IQSEntryInternal group = sections[extras].getChildren()[0];
		assertEquals(2, group.getType());
		IQSEntryInternal[] entries = group.getChildren();
		assertArrayEquals(new String[] { "com.fenvavio.quickstart.help", "com.fenvavio.quickstart.welcome", //$NON-NLS-1$ //$NON-NLS-2$
				"com.fenvavio.quickstart.update", "com.fenvavio.quickstart.download" }, //$NON-NLS-1$ //$NON-NLS-2$
				Arrays.stream(entries).map(IQSEntryInternal::getId).toArray());
		assertEquals(3, entries[0].getType());
		// The cast to QSEntry is needed to reach getLink, and the link's class is checked rather
		// than only the entry's id.
		assertInstanceOf(QSHelp.class, ((QSEntry) entries[0]).getLink());
	}

	@Test
	public void anEntryWithAnUnknownParentFailsTheDatabase() throws Exception {
		// TestRegistry.add gives the extension a unique id. The entry's parent, test.nowhere, is
		// the id the error message must mention.
		IExtension extension = TestRegistry.add("<extension point=\"com.fenvavio.quickstart.entries\">" //$NON-NLS-1$
				+ "<entry id=\"test.orphan\" parent=\"test.nowhere\" label=\"Orphan\"" //$NON-NLS-1$
				+ " class=\"com.fenvavio.quickstart.views.links.QSHelp\" options=\"action=/x/y.html\"/></extension>"); //$NON-NLS-1$
		try {
			// The constructor itself must throw, so the error is raised while the database is
			// built and not on a later lookup.
			Exception e = assertThrows(Exception.class, QSEntryDatabase::new);
			assertTrue(e.getMessage().contains("test.nowhere"), e.getMessage()); //$NON-NLS-1$
		} finally {
			// Removing the extension in finally keeps the orphan entry from failing other tests
			// that build the database.
			TestRegistry.remove(extension);
		}
	}
}
