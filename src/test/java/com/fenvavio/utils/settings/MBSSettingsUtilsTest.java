/*
 * Makes an empty executable project through the C project wizard, then writes and reads option
 * values through MBSSettingsUtils per configuration and per tool, and checks that save writes them
 * to .cproject.
 */
package com.fenvavio.utils.settings;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.wizards.cproject.QSCProjectWizard;

public class MBSSettingsUtilsTest {
	/**
	 * These are the same ids as the tool options' include-path and C-library options.
	 */
	private static final String INCLUDES = "cdt.standin.option.include.paths"; //$NON-NLS-1$
	private static final String C_LIBRARY = "cdt.standin.option.hdrlib"; //$NON-NLS-1$

	@Test
	public void writeModesChangeEveryToolOfTheConfigurationAndAreSaved() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tmodes"); //$NON-NLS-1$
		assertEquals(Window.OK, (int) ui(() -> new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new QSCProjectWizard(null, "Executable@Empty Project", project.getName(), null, true)).open())); //$NON-NLS-1$
		MBSSettingsUtils settings = new MBSSettingsUtils(project.getName());
		// These four writes, in modes 0, 1, 2 and 4, must leave z, a, c in every Debug tool that
		// has the option.
		settings.setOptionValue(INCLUDES, new String[] { "a", "b" }, null, "Debug", 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		settings.setOptionValue(INCLUDES, new String[] { "b", "c" }, null, "Debug", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		settings.setOptionValue(INCLUDES, new String[] { "z", "a" }, "", "Debug", 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		settings.setOptionValue(INCLUDES, new String[] { "b" }, null, "Debug", 4); //$NON-NLS-1$ //$NON-NLS-2$
		ITool[] tools = settings.getToolsWithOption(INCLUDES, "Debug"); //$NON-NLS-1$
		// Only the C Compiler and the Assembler carry the option, in that order, so tools[1] below
		// is the Assembler.
		assertEquals("[C Compiler, Assembler]", Arrays.toString(Arrays.stream(tools).map(ITool::getName).toArray())); //$NON-NLS-1$
		for (ITool tool : tools) {
			assertArrayEquals(new String[] { "z", "a", "c" }, settings.getOptionValue(INCLUDES, null, "Debug", tool.getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		// Release was never written, so its value is empty, not null.
		assertArrayEquals(new String[0], settings.getOptionValue(INCLUDES, null, "Release", null)); //$NON-NLS-1$
		// This overload writes one tool only: the Assembler gets only, while the C Compiler keeps
		// z, a, c.
		settings.setOptionValue(INCLUDES, new String[] { "only" }, "Debug", tools[1]); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(new String[] { "only" }, settings.getOptionValue(INCLUDES, null, "Debug", "Assembler")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertArrayEquals(new String[] { "z", "a", "c" }, settings.getOptionValue(INCLUDES, null, "Debug", "C Compiler")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// an enumeration takes the name of its value, quoted or not, in every configuration when none is named
		settings.setOptionValue(C_LIBRARY, new String[] { "\"Newlib (nohost)\"" }, null, null, 3); //$NON-NLS-1$
		assertArrayEquals(new String[] { "Newlib (nohost)" }, settings.getOptionValue(C_LIBRARY, null, "Release", "Linker")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		settings.save();
		String saved = Files.readString(project.getFile(".cproject").getLocation().toFile().toPath()); //$NON-NLS-1$
		// In the saved file the list is one string with a backslash and n between the items, and
		// the library is saved as its id, hdrlib.newlib.nohost.
		assertTrue(saved.contains("z\\na\\nc") && saved.contains("hdrlib.newlib.nohost"), saved); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
