/*
 * Checks QuickstartCommandHandler both when a command has an entry and when it has none. A test
 * entry whose link counts its selections is added to the registry, and the view is reopened so it
 * reads the entry. Two commands are defined and bound to new handlers; running them must select
 * the link once and log a message naming the missing entry. The log listener, batch mode and the
 * added extension are all undone in finally.
 */
package com.fenvavio.quickstart.views;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.TestRegistry;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.general.Reporter;

public class QuickstartCommandHandlerTest {
	private static final String VIEW = "com.fenvavio.quickstart.views.QuickstartView"; //$NON-NLS-1$
	/**
	 * Static because the link is built from the entry's class attribute rather than by the test;
	 * it is never reset, so the expected count of 1 holds only if the test runs once per JVM.
	 */
	static int selected;

	/** A link that counts its selections */
	public static class CountingLink extends AbstractQSLink {
		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void linkSelected() {
			// Each selection adds one to the shared count that the test checks.
			selected++;
		}
	}

	@Test
	public void aCommandRunsTheLinkOfItsEntryOrReportsThatThereIsNone() throws Exception {
		// The command ids used below are these entry ids with .run appended; test.missing has no
		// entry at all.
		IExtension entry = TestRegistry.add("<extension point=\"com.fenvavio.quickstart.entries\">" //$NON-NLS-1$
				+ "<entry id=\"test.link\" parent=\"com.fenvavio.quickstart.extras\" label=\"Counting\"" //$NON-NLS-1$
				+ " class=\"com.fenvavio.quickstart.views.QuickstartCommandHandlerTest$CountingLink\"/></extension>"); //$NON-NLS-1$
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		// Batch mode is switched back off in finally, so later tests are not affected.
		Reporter.setBatchMode(true);
		try {
			ui(() -> {
				// the view reads its entries when it opens
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Hiding and then showing the view makes it read the entries again, including the
				// one just added.
				page.hideView(page.findView(VIEW));
				page.showView(VIEW);
				ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
				IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
				for (String id : new String[] { "test.link.run", "test.missing.run" }) { //$NON-NLS-1$ //$NON-NLS-2$
					// A command must be defined before a handler can be bound to it and run; each
					// id gets its own handler instance.
					commands.getCommand(id).define(id, null, commands.getCategory(null));
					handlers.activateHandler(id, new QuickstartCommandHandler());
				}
				handlers.executeCommand("test.link.run", null); //$NON-NLS-1$
				handlers.executeCommand("test.missing.run", null); //$NON-NLS-1$
				return null;
			});
			assertEquals(1, selected);
			// The logged messages are the failure message, so a failed run shows what was logged
			// instead.
			assertTrue(logged.stream().anyMatch(m -> m.contains("test.missing")), logged.toString()); //$NON-NLS-1$
		} finally {
			Reporter.setBatchMode(false);
			Platform.removeLogListener(listener);
			TestRegistry.remove(entry);
		}
	}
}
