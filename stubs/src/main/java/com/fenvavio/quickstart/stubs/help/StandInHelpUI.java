/* Stand-in for the workbench's help UI (org.eclipse.help.ui with its help web application, server and browser): the help
 * support of the IDE. It shows the text of a help resource, or of a help context, in a window of the IDE; a resource that
 * no installed bundle holds is answered with "Help page not installed: <href>". */
package com.fenvavio.quickstart.stubs.help;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.AbstractHelpUI;
import org.osgi.framework.Bundle;

public class StandInHelpUI extends AbstractHelpUI {
	private Shell window;
	private Text text;

	@Override
	public void displayHelp() {
		show(notInstalled("/")); //$NON-NLS-1$
	}

	@Override
	public void displayContext(IContext context, int x, int y) {
		IHelpResource[] topics = context.getRelatedTopics();
		show(context.getText() != null ? context.getText() : notInstalled(topics != null && topics.length > 0 ? topics[0].getHref() : "")); //$NON-NLS-1$
	}

	/** Shows the text of the resource /bundle/path that an installed bundle holds */
	@Override
	public void displayHelpResource(String href) {
		String[] parts = href.replaceFirst("[?#].*", "").split("/", 3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Bundle bundle = parts.length == 3 && parts[0].isEmpty() ? Platform.getBundle(parts[1]) : null;
		URL page = bundle == null ? null : bundle.getEntry(parts[2]);
		if (page == null) {
			show(notInstalled(href));
			return;
		}
		try (InputStream in = page.openStream()) {
			show(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "").replaceAll("\n\\s*\n+", "\n\n").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} catch (IOException e) {
			show(notInstalled(href));
		}
	}

	@Override
	public boolean isContextHelpDisplayed() {
		return window != null && !window.isDisposed() && window.isVisible();
	}

	private static String notInstalled(String href) {
		return "Help page not installed: " + href; //$NON-NLS-1$
	}

	/** Shows the text in the help window, which it opens if it is not open */
	private void show(String content) {
		if (window == null || window.isDisposed()) {
			window = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.SHELL_TRIM);
			window.setText("Help"); //$NON-NLS-1$
			window.setLayout(new FillLayout());
			text = new Text(window, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
			window.setSize(640, 420);
		}
		text.setText(content);
		window.open();
	}
}
