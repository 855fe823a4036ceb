/*
 * Makes two probe configurations for dbgexe and fires the debug edit link through
 * QSDebugTest.link. It records which entries the opened Debug Configurations dialog selects in its
 * tree, then closes the dialog. Both configurations, and only they, must be selected.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.DebugTestUtil.find;
import static com.fenvavio.quickstart.DebugTestUtil.inNextDialog;
import static com.fenvavio.quickstart.DebugTestUtil.project;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

public class QSEditDebugConfigTest {
	@Test
	public void editOpensTheDebugConfigurationsDialogOnTheProjectsConfigurations() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "LinkServer"); //$NON-NLS-1$
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "JLink"); //$NON-NLS-1$
		AbstractQSLink link = QSDebugTest.link("edit", project); //$NON-NLS-1$
		List<String> selected = new java.util.ArrayList<>();
		// Registered before the click. The dialog window is reached through the shell data and
		// closed once the selection has been read.
		inNextDialog(shell -> {
			Arrays.stream(find(shell, Tree.class, t -> true).getSelection()).forEach(item -> selected.add(item.getText()));
			((Window) shell.getData()).close();
		});
		ui(() -> {
			link.linkSelected();
			return null;
		});
		// Sorted, so the comparison depends only on which items are selected and not on the order
		// the tree returns them.
		assertEquals(List.of("dbgexe JLink Debug", "dbgexe LinkServer Debug"), selected.stream().sorted().toList()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
