/*
 * Selects a project in the Project Explorer and runs the scripts' debug command with no
 * parameters. It then expects running to report exactly one launch for that project, so the
 * command must act on the explorer selection.
 */
package com.fenvavio.quickstart.views;

import static com.fenvavio.quickstart.DebugTestUtil.project;
import static com.fenvavio.quickstart.DebugTestUtil.running;
import static com.fenvavio.quickstart.DebugTestUtil.selectInExplorer;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

public class DebugCommandHandlerTest {
	@Test
	public void theDebugCommandOfTheScriptsDebugsTheProjectSelectedInTheExplorer() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		selectInExplorer(project);
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.fenvavio.quickstart.views.links.QSDebug", //$NON-NLS-1$
				null));
		assertEquals(1, running(project).length);
	}
}
