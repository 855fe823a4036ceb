/*
 * Checks the life cycle of a Quickstart command bar's selection tracking. The first project is
 * selected before the bar is created, the bar's private entry database is read by reflection, and
 * the first child link of the debug entry must report that project. After the bar is disposed, a
 * new explorer selection must leave the link unchanged. The finally block clears the selection,
 * disposes the host shell and deletes both projects.
 */
package com.fenvavio.quickstart.views;

import static com.fenvavio.quickstart.DebugTestUtil.selectInExplorer;
import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.extension.QSEntryDatabase;
import com.fenvavio.quickstart.views.links.AbstractQSLink;

/**
 * The Quickstart bar of the main toolbar: its links follow the Project Explorer's selection for as long as the bar lives.
 */
public class QuickstartCommandBarTest {
	@Test
	public void theLinksTakeTheExplorerSelectionFromTheStartUntilTheBarIsDisposed() throws Exception {
		IProject first = project("tbarfirst"); //$NON-NLS-1$
		IProject second = project("tbarsecond"); //$NON-NLS-1$
		QuickstartCommandBar bar = new QuickstartCommandBar();
		Shell shell = ui(Shell::new);
		try {
			// The selection is made before createControl, so the link must pick up a selection
			// that already exists, not only later changes.
			selectInExplorer(first);
			ui(() -> bar.createControl(shell));
			flush();
			// The private field is found by name, so renaming qsDatabase makes getDeclaredField
			// throw NoSuchFieldException.
			Field database = QuickstartCommandBar.class.getDeclaredField("qsDatabase"); //$NON-NLS-1$
			database.setAccessible(true);
			QSEntry debug = Arrays.stream(((QSEntryDatabase) database.get(bar)).getQSDatabase())
					.filter(s -> "com.fenvavio.quickstart.debug".equals(s.getId())).findFirst().orElseThrow(); //$NON-NLS-1$
			AbstractQSLink link = ((QSEntry) debug.getChildren()[0]).getLink();
			assertArrayEquals(new IProject[] { first }, link.getSelectedProjects());
			ui(() -> {
				bar.dispose();
				return null;
			});
			selectInExplorer(second);
			flush();
			// The link still reports the first project after the second is selected, which shows
			// the disposed bar stopped following the explorer.
			assertArrayEquals(new IProject[] { first }, link.getSelectedProjects());
		} finally {
			selectInExplorer(null);
			ui(() -> {
				shell.dispose();
				return null;
			});
			first.delete(true, null);
			second.delete(true, null);
		}
	}

	/**
	 * Creates the project only when it is absent and opens it in either case, so a rerun after a
	 * failed cleanup still works.
	 */
	private static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}
}
