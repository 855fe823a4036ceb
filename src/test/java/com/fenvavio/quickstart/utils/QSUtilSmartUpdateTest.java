/*
 * Checks that the smart update action, given an XML file in one project, applies it only to the
 * projects the user ticks in its selection dialog. Three projects are imported from one rewritten
 * description file, and the update file is placed in the first of them. A UI-thread timer waits
 * for the list dialog, ticks the other two projects and presses OK while the action runs.
 * Afterwards the ticked projects must hold the replaced defines, the holding project must not, and
 * the workspace must contain the same projects as before.
 */
package com.fenvavio.quickstart.utils;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.settings.MBSSettingsUtils;

public class QSUtilSmartUpdateTest {
	@Test
	public void smartUpdateAppliesTheXmlFileToTheProjectsChosenInItsDialog() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("smartupd"); //$NON-NLS-1$
		// Only these two projects are ticked; the project holding the XML file is left unticked.
		List<IProject> ticked = List.of(p.getWorkspace().getRoot().getProject("smartupd1"), p.getWorkspace().getRoot().getProject("smartupd2")); //$NON-NLS-1$ //$NON-NLS-2$
		Path desc = Files.createTempDirectory("smartupd").resolve("project.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : List.of("smartupd", "smartupd1", "smartupd2")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The one description file is rewritten before each import, so each import creates a
			// project under the name just written.
			Files.writeString(desc, "<project name=\"" + name + "\" type=\"exe\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			ui(() -> new ImportXMLProject("test", PlatformUI.getWorkbench(), true).process(null, new ImportDetails(desc.toString()), //$NON-NLS-1$
					new NullProgressMonitor()));
		}
		// This snapshot is taken after the imports and compared at the end, showing that the
		// update itself made no project.
		List<IProject> before = List.of(p.getWorkspace().getRoot().getProjects());
		try {
			IFile update = p.getFile("update.xml"); //$NON-NLS-1$
			// ${ProjName} is resolved per target project, and mode="replace" replaces the define
			// list. For example, the value ${MacroStart}NOT_A_MACRO${MacroEnd} is expected to end
			// up as "${NOT_A_MACRO}", quotes included.
			update.create(new ByteArrayInputStream("""
					<project name="${ProjName}" update="true">
						<setting id="compiler.def" mode="replace"><value>${MacroStart}NOT_A_MACRO${MacroEnd}</value><value>UPDATED</value></setting>
					</project>
					""".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
			Display display = Display.getDefault();
			ui(() -> {
				// the dialog that asks for the projects: tick the project, press OK
				display.timerExec(500, new Runnable() {
					@Override
					public void run() {
						for (Shell shell : display.getShells()) {
							if (shell.getData() instanceof ListSelectionDialog && shell.isVisible()) {
								for (TableItem item : find(shell, Table.class).getItems()) {
									// Each row's data is compared with the project handles, so
									// rows for any other project are explicitly unticked.
									item.setChecked(ticked.contains(item.getData()));
								}
								Button ok = find(shell, Button.class, "OK"); //$NON-NLS-1$
								// notifyListeners creates an Event itself when it is given null,
								// so OK's listeners still run.
								ok.notifyListeners(SWT.Selection, null);
								return;
							}
						}
						display.timerExec(200, this);
					}
				});
				QSUtilSmartUpdate action = new QSUtilSmartUpdate();
				// The selected file is the XML that the action applies.
				action.selectionChanged(null, new StructuredSelection(update));
				action.run(new Action("Smart update") { //$NON-NLS-1$
				});
				return null;
			});
			for (IProject prj : ticked) {
				String[] defines = new MBSSettingsUtils(prj.getName()).getOptionValue("cdt.standin.option.def.symbols", null, "Debug", null); //$NON-NLS-1$ //$NON-NLS-2$
				assertNotNull(defines);
				// Order matters: the value containing the macro comes first, quoted, followed by
				// the literal value.
				assertEquals(List.of("\"${NOT_A_MACRO}\"", "UPDATED"), List.of(defines), "a value with a macro is quoted"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			String[] holder = new MBSSettingsUtils("smartupd").getOptionValue("cdt.standin.option.def.symbols", null, "Debug", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The holding project may have no defines at all; a null result passes this check.
			assertFalse(holder != null && List.of(holder).contains("UPDATED"), "the project that holds the XML is not ticked"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(before, List.of(p.getWorkspace().getRoot().getProjects()), "no other project is made"); //$NON-NLS-1$
		} finally {
			// All three projects are deleted even if an assertion failed, so a later run can
			// import them again.
			for (IProject prj : List.of(p, ticked.get(0), ticked.get(1))) {
				prj.delete(true, true, null);
			}
		}
	}

	/**
	 * Passing no text matches the first control of the type, whatever its label.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type) {
		return find(parent, type, null);
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			// A text may only be passed when type is Button, since the match reads the label
			// through a Button cast.
			if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			// The search is depth-first: a child's whole subtree is searched before its later
			// siblings.
			if (c instanceof Composite comp) {
				T found = find(comp, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// null is returned when nothing in the tree matches, and callers then fail on the null
		// result.
		return null;
	}
}
