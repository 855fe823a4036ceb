/*
 * Checks that DebugAction debugs the project selected in the Project Explorer even when the action
 * itself receives an empty selection. The project is prepared with no launches or launch
 * configurations and then selected. After the run, exactly one launch of the project is expected
 * to be running.
 */
package com.fenvavio.quickstart.actions;

import static com.fenvavio.quickstart.DebugTestUtil.project;
import static com.fenvavio.quickstart.DebugTestUtil.running;
import static com.fenvavio.quickstart.DebugTestUtil.selectInExplorer;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class DebugActionTest {
	@Test
	public void theToolbarActionDebugsTheProjectSelectedInTheExplorerThroughTheDebugEntry() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		selectInExplorer(project);
		// The bare action receives whatever enablement selectionChanged sets, which is checked
		// after the run.
		IAction action = new Action() {
		};
		ui(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
			DebugAction debug = new DebugAction();
			debug.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			// The empty selection shows that the project comes from the Explorer, not from the
			// selection passed to the action.
			debug.selectionChanged(action, StructuredSelection.EMPTY);
			debug.run(action);
			return null;
		});
		assertTrue(action.isEnabled());
		// project() ended all launches beforehand, so a single running launch can only have been
		// started by this run.
		assertEquals(1, running(project).length);
	}
}
