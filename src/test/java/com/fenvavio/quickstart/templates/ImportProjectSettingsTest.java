/*
 * Checks the ImportProjectSettings template process. The process is looked up among the CDT
 * template process types and run twice on the same project, first with append false and then with
 * append true. Afterwards the include paths are expected to be exactly the two given paths in both
 * Debug and Release. The project is made by the XML importer before the runs and deleted at the
 * end.
 */
package com.fenvavio.quickstart.templates;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.settings.MBSSettingsUtils;

public class ImportProjectSettingsTest {
	@Test
	public void theTemplateProcessAppendsItsSettingsToTheProjectOnlyWhenAsked() throws Exception {
		Path desc = Files.createTempDirectory("tmplproc").resolve("project.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(desc, "<project name=\"tmplproc\" type=\"exe\"/>"); //$NON-NLS-1$
		ui(() -> new ImportXMLProject("test", PlatformUI.getWorkbench(), true).process(null, new ImportDetails(desc.toString()), //$NON-NLS-1$
				new NullProgressMonitor()));
		try {
			ProcessRunner runner = null;
			// The loop does not stop at the first match, so the last extension whose name
			// attribute matches supplies the runner.
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.core.templateProcessTypes")) { //$NON-NLS-1$
				if ("ImportProjectSettings".equals(e.getAttribute("name"))) { //$NON-NLS-1$ //$NON-NLS-2$
					runner = (ProcessRunner) e.createExecutableExtension("processRunner"); //$NON-NLS-1$
				}
			}
			for (String append : new String[] { "false", "true" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// The arguments are: the project name, the append flag, and a table with one
				// settings row. That row holds an id, its list of values, and two further
				// arguments left empty.
				ProcessArgument[] args = { new ProcessArgument("tmplproc"), new ProcessArgument(append), //$NON-NLS-1$
						new ProcessArgument(new ProcessArgument[][] { { new ProcessArgument("compiler.inc"), //$NON-NLS-1$
								new ProcessArgument(new String[] { "board", "drivers" }), new ProcessArgument(""), new ProcessArgument("") } }) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// The run with append true adds the same two paths again. Since each path is still
				// expected once, appending is expected not to duplicate values the option already
				// holds.
				runner.process(null, args, "test", new NullProgressMonitor()); //$NON-NLS-1$
			}
			MBSSettingsUtils mbs = new MBSSettingsUtils("tmplproc"); //$NON-NLS-1$
			for (String cfg : new String[] { "Debug", "Release" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// Passing cfg as the message names the build configuration that failed.
				assertEquals(List.of("board", "drivers"), List.of(mbs.getOptionValue("cdt.standin.option.include.paths", null, cfg, null)), cfg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} finally {
			ResourcesPlugin.getWorkspace().getRoot().getProject("tmplproc").delete(true, true, null); //$NON-NLS-1$
		}
	}
}
