/*
 * Selects the welcome entry, checks that the WelcomeView is open on the active page, then hides it
 * so later tests start without it.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.gui.WelcomeView;

public class QSWelcomeTest {
	@Test
	public void welcomeShowsTheWelcomeView() throws Exception {
		AbstractQSLink link = Links.find("com.fenvavio.quickstart.welcome"); //$NON-NLS-1$
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			link.linkSelected();
			// findView returns null when the view is not open, so assertNotNull shows that the
			// link opened it.
			IViewPart view = page.findView(WelcomeView.ID);
			assertNotNull(view);
			page.hideView(view);
			return null;
		});
	}
}
