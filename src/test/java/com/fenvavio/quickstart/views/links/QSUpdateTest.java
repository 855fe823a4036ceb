/*
 * Checks the update link against two local site folders, passed through the UpdateCommand site
 * system property: one holds the feature at 1.0.1 and the other at 1.0.0. The first run must
 * install 1.0.1 under the install location and log that features were updated. The second, through
 * QSUpdate.doUpdate(true), must return false and log that no updates were found. A platform log
 * listener collects the messages, and Reporter batch mode stays on during the test.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.update.standalone.UpdateCommand;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.general.Reporter;

public class QSUpdateTest {
	private static final String FEATURE = "com.fenvavio.quickstart"; //$NON-NLS-1$

	/**
	 * Lays out a site folder as features/<id>_<version>/feature.xml, holding only the id and
	 * version attributes.
	 */
	private static void publish(Path site, String version) throws Exception {
		Path dir = Files.createDirectories(site.resolve("features").resolve(FEATURE + '_' + version)); //$NON-NLS-1$
		Files.writeString(dir.resolve("feature.xml"), //$NON-NLS-1$
				"<feature id=\"" + FEATURE + "\" version=\"" + version + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void checkForUpdatesInstallsANewerFeatureOfTheSiteFolderAndFindsNoneWithoutOne() throws Exception {
		Path newer = Files.createTempDirectory("site"); //$NON-NLS-1$
		publish(newer, "1.0.1"); //$NON-NLS-1$
		Path same = Files.createTempDirectory("site"); //$NON-NLS-1$
		publish(same, "1.0.0"); //$NON-NLS-1$
		Path installed = Path.of(Platform.getInstallLocation().getURL().toURI()).resolve("features/" + FEATURE + "_1.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		Reporter.setBatchMode(true);
		try {
			System.setProperty(UpdateCommand.SITE_PROPERTY, newer.toString());
			AbstractQSLink link = Links.find("com.fenvavio.quickstart.update"); //$NON-NLS-1$
			ui(() -> {
				link.linkSelected();
				return null;
			});
			assertTrue(Files.exists(installed.resolve("feature.xml"))); //$NON-NLS-1$
			assertTrue(logged.stream().anyMatch(m -> m.contains("were updated") && m.contains(FEATURE)), logged.toString()); //$NON-NLS-1$

			System.setProperty(UpdateCommand.SITE_PROPERTY, same.toString());
			assertFalse(ui(() -> QSUpdate.doUpdate(true)));
			assertTrue(logged.stream().anyMatch(m -> m.contains("No updates found")), logged.toString()); //$NON-NLS-1$
		} finally {
			Reporter.setBatchMode(false);
			Platform.removeLogListener(listener);
			System.clearProperty(UpdateCommand.SITE_PROPERTY);
			// Removes the installed feature folder. Reverse order puts each file before the folder
			// that holds it, so every folder is empty when it is deleted.
			try (Stream<Path> files = Files.walk(installed)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
