/*
 * Each test prepares the same executable project with no launches or launch configurations. It
 * then builds one action's pull-down menu for that project on the UI thread and selects an item by
 * its text. Finally it checks which launch configurations exist, which items are enabled, or which
 * configuration the opened dialog edits. Items are matched by exact text, so a literal ampersand
 * is written doubled, as SWT menu text stores it. Configuration names are read back sorted.
 */
package com.fenvavio.quickstart.utils;

import static com.fenvavio.quickstart.DebugTestUtil.find;
import static com.fenvavio.quickstart.DebugTestUtil.inNextDialog;
import static com.fenvavio.quickstart.DebugTestUtil.project;
import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

/**
 * The pull-downs that create, open and delete a project's launch configurations per probe.
 */
public class QSUtilDebugConfigMenusTest {
	/** @return the menu of the pull-down for the project, its items by text */
	private static Menu menu(IWorkbenchWindowPulldownDelegate2 pulldown, IProject project) throws Exception {
		// selectionChanged must come before getMenu so the menu is built for this project. Both
		// calls touch widgets, which is why they run on the UI thread.
		return ui(() -> {
			pulldown.selectionChanged(new Action() {
			}, new StructuredSelection(project));
			return ((IMenuCreator) pulldown).getMenu(Reporter.getShell());
		});
	}

	private static MenuItem item(Menu menu, String text) {
		// get() throws NoSuchElementException when no item has that text, so a renamed item fails
		// the test immediately.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().get();
	}

	private static void choose(Menu menu, String text) throws Exception {
		ui(() -> {
			// A Selection event runs the item's listeners as a click would, without the menu ever
			// being shown.
			item(menu, text).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	private static List<String> names(IProject project) {
		// Sorting makes the comparison independent of the order in which the configurations are
		// returned.
		return Arrays.stream(NXPLaunchConfigUtils.getLaunchConfigurations(project)).map(ILaunchConfiguration::getName).sorted().toList();
	}

	@Test
	public void createMakesTheConfigurationsOfTheProbeChosen() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		Menu menu = menu(new QSUtilCreateDebugConfig(), project);
		// Before any configuration exists, this item is expected to be enabled.
		assertTrue(ui(() -> item(menu, "Connected").isEnabled())); //$NON-NLS-1$
		choose(menu, "P&&E Micro"); //$NON-NLS-1$
		// Choosing one probe is expected to create exactly one configuration, named from the
		// project, the probe and the build configuration.
		assertEquals(List.of("dbgexe PEMicro Debug"), names(project)); //$NON-NLS-1$
		Menu again = menu(new QSUtilCreateDebugConfig(), project);
		// A menu built afresh after the creation is expected to have both items disabled, the
		// chosen probe's and the other one.
		assertFalse(ui(() -> item(again, "P&&E Micro").isEnabled() || item(again, "Connected").isEnabled())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void createAndOpenMakesTheConfigurationsAndOpensTheDialogOnThem() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		Menu menu = menu(new QSUtilCreateAndOpenDebugConfig(), project);
		boolean[] opened = new boolean[1];
		// The handler is posted before the choice because choose stays inside ui until the item's
		// listeners return. The handler then runs from the event loop while the dialog is open,
		// and closes the dialog.
		inNextDialog(shell -> {
			opened[0] = true;
			((Window) shell.getData()).close();
		});
		choose(menu, "Connected"); //$NON-NLS-1$
		// The flag is set on the UI thread and read only after ui has returned, by which time the
		// dialog has been closed.
		assertTrue(opened[0]);
		assertEquals(List.of("dbgexe LinkServer Debug"), names(project)); //$NON-NLS-1$
	}

	@Test
	public void openEditsTheProbesConfigurationOfTheActiveBuildConfiguration() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		// Configurations for two probes exist, so opening must pick the one that matches the
		// chosen item.
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "LinkServer"); //$NON-NLS-1$
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "JLink"); //$NON-NLS-1$
		Menu menu = menu(new QSUtilOpenDebugConfig(), project);
		// No configuration exists for this probe, so its item is expected to be disabled.
		assertFalse(ui(() -> item(menu, "P&&E Micro").isEnabled())); //$NON-NLS-1$
		String[] edited = new String[1];
		inNextDialog(shell -> {
			// The configuration name is taken from the first text field in the dialog that starts
			// with the project name followed by a space.
			edited[0] = find(shell, Text.class, t -> t.getText().startsWith("dbgexe ")).getText(); //$NON-NLS-1$
			((Window) shell.getData()).close();
		});
		choose(menu, "SEGGER J-Link"); //$NON-NLS-1$
		assertEquals("dbgexe JLink Debug", edited[0]); //$NON-NLS-1$
	}

	@Test
	public void cleanDeletesOneProbesConfigurationsOrAll() throws Exception {
		IProject project = project("dbgexe", false); //$NON-NLS-1$
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "LinkServer"); //$NON-NLS-1$
		NXPLaunchConfigUtils.createLaunchConfigurations(project, "JLink"); //$NON-NLS-1$
		// A fresh menu is built for each choice so that it reflects the configurations still left.
		// Deleting one probe's configurations is expected to keep the other probe's.
		choose(menu(new QSUtilCleanDebugConfig(), project), "SEGGER J-Link"); //$NON-NLS-1$
		assertEquals(List.of("dbgexe LinkServer Debug"), names(project)); //$NON-NLS-1$
		// All removes every remaining configuration, leaving an empty list.
		choose(menu(new QSUtilCleanDebugConfig(), project), "All"); //$NON-NLS-1$
		assertEquals(List.of(), names(project));
	}
}
