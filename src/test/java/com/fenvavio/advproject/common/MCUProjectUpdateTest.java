/*
 * Checks that applying a settings XML file to an existing project changes only the build
 * configuration the setting names. The project is first made by the XML importer from a one-line
 * description that carries a part. The settings file is then applied through MCUProjectUpdate, and
 * the option values are read back per build configuration through MBSSettingsUtils. The project is
 * deleted whatever the outcome.
 */
package com.fenvavio.advproject.common;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.settings.MBSSettingsUtils;

public class MCUProjectUpdateTest {
	@Test
	public void aSettingsFileIsAppliedToAProjectThroughTheXmlImporterService() throws Exception {
		Path dir = Files.createTempDirectory("mcuupd"); //$NON-NLS-1$
		// The description names the project, so the importer creates a workspace project under the
		// same name that is looked up below.
		Files.writeString(dir.resolve("project.xml"), "<project name=\"mcuupd\" type=\"exe\" chip=\"STM32F407VG\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The setting carries buildType="Release", so only Release should receive the library, and
		// Debug is expected to stay empty.
		Path settings = Files.writeString(dir.resolve("settings.xml"), """
				<project>
					<setting id="linker.libs" buildType="Release"><value>m</value></setting>
				</project>
				"""); //$NON-NLS-1$
		// ui runs the import on the UI thread and rethrows anything it throws, so a failed import
		// fails the test at this point.
		ui(() -> new ImportXMLProject("test", PlatformUI.getWorkbench(), true).process(null, //$NON-NLS-1$
				new ImportDetails(dir.resolve("project.xml").toString()), new NullProgressMonitor())); //$NON-NLS-1$
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("mcuupd"); //$NON-NLS-1$
		try {
			new MCUProjectUpdate().updateProjectFromXML(p, settings.toFile());
			MBSSettingsUtils mbs = new MBSSettingsUtils("mcuupd"); //$NON-NLS-1$
			// Wrapping the returned array in List.of lets assertEquals compare contents rather
			// than array identity; List.of also throws if the array is null.
			assertEquals(List.of("m"), List.of(mbs.getOptionValue("cdt.standin.option.libs", null, "Release", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(List.of(), List.of(mbs.getOptionValue("cdt.standin.option.libs", null, "Debug", null))); //$NON-NLS-1$ //$NON-NLS-2$
			// the import gave the project the symbols of its part
			assertTrue(List.of(mbs.getOptionValue("cdt.standin.option.def.symbols", null, "Debug", null)).containsAll(List.of("CPU_STM32F407VG", "__CM4__"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			// Deleting with its contents removes the project from disk as well, so a later run
			// starts without it.
			p.delete(true, true, null);
		}
	}
}
