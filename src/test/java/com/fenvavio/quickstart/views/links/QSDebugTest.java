/*
 * Drives the debug links of the Quickstart view against the dbgexe test project and checks the
 * launches, launch configurations and enablement that result. link shows the view, finds a link by
 * its short id and points it at a project, and select then fires it. QSEditDebugConfigTest reuses
 * link for the edit entry. Tests that close the project or switch its build configuration restore
 * it in a finally block, because the other tests expect it open with Debug active.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.DebugTestUtil.await;
import static com.fenvavio.quickstart.DebugTestUtil.find;
import static com.fenvavio.quickstart.DebugTestUtil.inNextDialog;
import static com.fenvavio.quickstart.DebugTestUtil.press;
import static com.fenvavio.quickstart.DebugTestUtil.project;
import static com.fenvavio.quickstart.DebugTestUtil.running;
import static com.fenvavio.quickstart.DebugTestUtil.selectInExplorer;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.dialogs.FilteredList;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.DebugTestUtil;
import com.fenvavio.quickstart.views.QuickstartView;
import com.fenvavio.utils.general.Utils;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

/**
 * The debug links of the Quickstart view: debug, terminate and relaunch, Shift-click for a probe; then which projects
 * may debug and which launch configuration a debug picks.
 */
public class QSDebugTest {
	/**
	 * Launch configuration attribute that names the handler a configuration was made for; the
	 * Shift-click test expects the J-Link stub there.
	 */
	private static final String HANDLER = "launch.config.handler"; //$NON-NLS-1$

	/**
	 * Returns the link whose id is "com.fenvavio.quickstart.debug." plus the suffix, with its
	 * selection set to the project. The view is shown first so QuickstartView.getDefault has a
	 * view to search. The link is not fired, so callers can check isEnabled or pass their own
	 * event.
	 */
	static AbstractQSLink link(String id, IProject project) throws Exception {
		return ui(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.fenvavio.quickstart.views.QuickstartView"); //$NON-NLS-1$
			AbstractQSLink link = QuickstartView.getDefault().find("com.fenvavio.quickstart.debug." + id); //$NON-NLS-1$
			link.setSelection(new StructuredSelection(project));
			return link;
		});
	}

	/**
	 * Fires the link with no event, which is a plain click.
	 */
	private static void select(String id, IProject project) throws Exception {
		AbstractQSLink link = link(id, project);
		ui(() -> {
			link.linkSelected();
			return null;
		});
	}

	@Test
	public void debugBuildsAndLaunchesTheConfigurationOfTheActiveBuildConfiguration() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		// Clears the Project Explorer selection, so the final check proves that the launch moved
		// it to the project.
		selectInExplorer(null);
		select("toolbar", project); //$NON-NLS-1$
		// One click gives exactly one configuration, bound to the id of the project's default
		// build configuration, and the build leaves Debug/dbgexe.axf behind.
		ILaunchConfiguration[] configs = NXPLaunchConfigUtils.getLaunchConfigurations(project);
		IConfiguration active = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		assertEquals(1, configs.length);
		assertEquals(active.getId(), configs[0].getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", "")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("Debug/dbgexe.axf").exists()); //$NON-NLS-1$
		IProcess process = running(project)[0].getProcesses()[0];
		// The console appears asynchronously, so the test waits for it to exist and then for
		// "Running" before it reads the opening line.
		await(() -> DebugUITools.getConsole(process) != null);
		IDocument console = ((TextConsole) DebugUITools.getConsole(process)).getDocument();
		await(() -> console.get().contains("Running")); //$NON-NLS-1$
		assertTrue(console.get().startsWith("Connected to the LinkServer probe"), console.get()); //$NON-NLS-1$
		// the view follows the launch into the Project Explorer
		await(() -> project.equals(ui(Utils::getSelectedProject)));
		assertEquals(project, ui(Utils::getSelectedProject));
	}

	@Test
	public void terminateEndsTheRunningLaunchAndRelaunchesIt() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		AbstractQSLink terminate = link("terminate", project); //$NON-NLS-1$
		// Disabled while nothing of the project runs, and enabled once the toolbar link has
		// launched it.
		assertFalse(ui(terminate::isEnabled));
		select("toolbar", project); //$NON-NLS-1$
		ILaunch first = running(project)[0];
		assertTrue(ui(terminate::isEnabled));
		ui(() -> {
			terminate.linkSelected();
			return null;
		});
		// Terminate also relaunches. The test waits until the first launch has ended and exactly
		// one launch runs, then checks that this is a new launch object on the same configuration.
		await(() -> first.isTerminated() && running(project).length == 1);
		assertTrue(first.isTerminated());
		assertNotSame(first, running(project)[0]);
		assertEquals(first.getLaunchConfiguration(), running(project)[0].getLaunchConfiguration());
	}

	@Test
	public void shiftClickRemakesTheConfigurationsForTheProbeChosen() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		// The LinkServer configuration made here shows that Shift-click replaces it: only one
		// configuration remains afterwards, and it names the J-Link handler.
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "LinkServer"); //$NON-NLS-1$
		AbstractQSLink link = link("toolbar", project); //$NON-NLS-1$
		// Registered before the click that opens the probe dialog. It takes the index of the table
		// row starting with "SEGGER J-Link", selects the same index in the filtered list, then
		// presses OK.
		inNextDialog(shell -> {
			Table table = find(shell, Table.class, t -> true);
			int jlink = Arrays.asList(table.getItems()).indexOf(Arrays.stream(table.getItems())
					.filter(item -> item.getText().startsWith("SEGGER J-Link")).findFirst().get()); //$NON-NLS-1$
			find(shell, FilteredList.class, l -> true).setSelection(new int[] { jlink });
			press(shell, IDialogConstants.OK_LABEL);
		});
		// The only state in the mask is SWT.SHIFT; the plain-click tests call linkSelected without
		// an event.
		Event shift = new Event();
		shift.stateMask = SWT.SHIFT;
		ui(() -> {
			link.linkSelected(shift);
			return null;
		});
		ILaunchConfiguration[] configs = NXPLaunchConfigUtils.getLaunchConfigurations(project);
		assertEquals(1, configs.length);
		assertEquals("com.fenvavio.quickstart.stubs.jlink", configs[0].getAttribute(HANDLER, "")); //$NON-NLS-1$ //$NON-NLS-2$
		// The probe.serial attribute must start with "JL", and the launch now running must use
		// this new configuration.
		assertTrue(configs[0].getAttribute("probe.serial", "").startsWith("JL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(configs[0], running(project)[0].getLaunchConfiguration());
	}

	@Test
	public void onlyOpenExecutableCProjectsMayDebug() throws Exception {
		IProject exe = project("dbgexe", false); //$NON-NLS-1$
		IProject lib = project("dbglib", true); //$NON-NLS-1$
		// A project with no natures. It is created only when it is missing, so the test can run
		// again in the same workspace, and it is opened either way.
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("dbgplain"); //$NON-NLS-1$
		if (!plain.exists()) {
			plain.create(null);
		}
		plain.open(null);
		// Both links follow one rule: enabled for the open dbgexe, disabled for dbglib and for the
		// plain project.
		for (String id : new String[] { "toolbar", "edit" }) { //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(ui(link(id, exe)::isEnabled), id);
			assertFalse(ui(link(id, lib)::isEnabled), id);
			assertFalse(ui(link(id, plain)::isEnabled), id);
		}
		// Firing the toolbar link on dbglib must create no launch configuration.
		select("toolbar", lib); //$NON-NLS-1$
		assertEquals(0, NXPLaunchConfigUtils.getLaunchConfigurations(lib).length);
		// Once dbgexe is closed the link is disabled. The finally block reopens the project, which
		// the other tests use.
		exe.close(null);
		try {
			assertFalse(ui(link("toolbar", exe)::isEnabled)); //$NON-NLS-1$
		} finally {
			exe.open(null);
		}
	}

	@Test
	public void debugPicksTheActiveBuildConfigurationsConfigurationAndAsksAmongProbes() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		// Made while Debug is still active, so the project starts with a single PEMicro
		// configuration, for Debug.
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "PEMicro"); //$NON-NLS-1$
		ManagedBuildManager.getBuildInfo(project).setDefaultConfiguration("Release"); //$NON-NLS-1$
		try {
			// a configuration of the same probe is made for the Release configuration, and launched
			select("toolbar", project); //$NON-NLS-1$
			ILaunchConfiguration launched = running(project)[0].getLaunchConfiguration();
			assertEquals("dbgexe PEMicro Release", launched.getName()); //$NON-NLS-1$
			assertEquals(2, NXPLaunchConfigUtils.getLaunchConfigurations(project).length);
			// with two probes' configurations for Release the user chooses; cancelling launches nothing
			NXPLaunchConfigUtils.createLaunchConfigurations(project, "JLink"); //$NON-NLS-1$
			// Ends the PEMicro Release launch, so the check for zero running launches sees only
			// what the cancelled click did.
			DebugTestUtil.endLaunches();
			// An array lets the dialog callback hand back the number of rows offered: two, one per
			// probe with a Release configuration.
			int[] offered = new int[1];
			inNextDialog(shell -> {
				offered[0] = find(shell, Table.class, t -> true).getItemCount();
				press(shell, IDialogConstants.CANCEL_LABEL);
			});
			select("toolbar", project); //$NON-NLS-1$
			assertEquals(2, offered[0]);
			assertEquals(0, running(project).length);
		} finally {
			// Restores Debug as the active configuration even when an assertion fails.
			ManagedBuildManager.getBuildInfo(project).setDefaultConfiguration("Debug"); //$NON-NLS-1$
		}
	}
}
