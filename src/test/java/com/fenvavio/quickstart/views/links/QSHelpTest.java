/*
 * Fires the help entry and reads the text shown in the visible shell titled "Help", whose first
 * child must be a Text. The shell is closed inside the same ui call, before the text is checked.
 */
package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class QSHelpTest {
	@Test
	public void quickstartHelpShowsItsPage() throws Exception {
		String shown = ui(() -> {
			CProjectLinksTest.entry("com.fenvavio.quickstart.help").linkSelected(); //$NON-NLS-1$
			Shell help = Arrays.stream(Display.getCurrent().getShells()).filter(s -> "Help".equals(s.getText()) && s.isVisible()) //$NON-NLS-1$
					.findFirst().orElseThrow();
			String text = ((Text) help.getChildren()[0]).getText();
			help.close();
			return text;
		});
		assertTrue(shown.contains("The Quickstart Panel gathers links to the everyday jobs"), shown); //$NON-NLS-1$
	}
}
