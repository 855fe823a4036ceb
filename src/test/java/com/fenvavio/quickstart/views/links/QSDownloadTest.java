/*
 * Checks the download entry of the Quickstart tree: selecting it copies the content of its URL
 * into the process working folder, and its flags ask for cheat-sheet help. A URL to a missing file
 * must be logged without writing a file. Entries are found through Links, which searches the entry
 * database. The last test registers its own entry through TestRegistry and removes it afterwards.
 */
package com.fenvavio.quickstart.views.links;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.TestRegistry;
import com.fenvavio.utils.general.Utils;

public class QSDownloadTest {
	@Test
	public void theDownloadEntryFetchesItsURLIntoTheWorkingFolder() throws Exception {
		AbstractQSLink link = Links.find("com.fenvavio.quickstart.download"); //$NON-NLS-1$
		assertTrue(link.isEnabled());
		// A relative path, so it names the file the link writes into the working folder. It is
		// compared byte for byte with the shipped examples copy and deleted in any case, so a
		// rerun starts clean.
		File fetched = new File("blinky.zip"); //$NON-NLS-1$
		try {
			link.linkSelected();
			assertArrayEquals(Files.readAllBytes(Utils.getExamplesHome().append("blinky.zip").toPath()), //$NON-NLS-1$
					Files.readAllBytes(fetched.toPath()));
		} finally {
			fetched.delete();
		}
	}

	@Test
	public void theDownloadEntryShowsItsCheatSheetHelp() throws Exception {
		AbstractQSLink link = Links.find("com.fenvavio.quickstart.download"); //$NON-NLS-1$
		// Exact equality, so any extra flag on the entry fails the test.
		assertEquals(AbstractQSLink.FLAG_SHOW_HELP | AbstractQSLink.FLAG_HELP_IS_CHEATSHEET, link.getFlags());
	}

	@Test
	public void aDownloadOfAMissingFileIsLoggedAndWritesNothing() throws Exception {
		// A fresh temp folder ensures the file is absent; its file URI becomes the URL option of
		// the entry.
		Path missing = Files.createTempDirectory("qs").resolve("missing.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		IExtension entry = TestRegistry.add("<extension point=\"com.fenvavio.quickstart.entries\">" //$NON-NLS-1$
				+ "<entry id=\"test.download\" parent=\"com.fenvavio.quickstart.extras\" label=\"Missing\"" //$NON-NLS-1$
				+ " class=\"com.fenvavio.quickstart.views.links.QSDownload\" options=\"URL=" + missing.toUri() + "\"/></extension>"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> logged = new ArrayList<>();
		// Records each logged exception as text, "null" when there is none, so the check can look
		// for both the exception class and the file name.
		ILogListener listener = (status, plugin) -> logged.add(String.valueOf(status.getException()));
		Platform.addLogListener(listener);
		try {
			Links.find("test.download").linkSelected(); //$NON-NLS-1$
			assertTrue(logged.stream().anyMatch(m -> m.contains("FileNotFoundException") && m.contains("missing.txt")), //$NON-NLS-1$ //$NON-NLS-2$
					logged.toString());
			assertFalse(new File("missing.txt").exists()); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(listener);
			TestRegistry.remove(entry);
		}
	}
}
