/* Stand-in for Eclipse CDT's internal BuildConsole: the "CDT Build Console", whose console manager keeps the build
 * output of each project in a document of its own; the console shows the output of the project built last. */
package org.eclipse.cdt.internal.ui.buildconsole;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.AbstractConsole;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.Page;

public class BuildConsole extends AbstractConsole {
	/** The build output documents of the projects */
	public static class ConsoleManager {
		private final Map<IProject, IDocument> documents = new HashMap<>();

		public synchronized IDocument getConsoleDocument(IProject project) {
			return documents.computeIfAbsent(project, p -> new Document());
		}
	}

	private static BuildConsole console;
	private final ConsoleManager manager = new ConsoleManager();
	private final IDocument shown = new Document();

	private BuildConsole() {
		super("CDT Build Console", null); //$NON-NLS-1$
	}

	/** Appends the text to the project's build output, and shows that output on the console (it opens the console) */
	public static void print(IProject project, String text) {
		BuildConsole added = null;
		synchronized (BuildConsole.class) {
			if (console == null) {
				console = added = new BuildConsole();
			}
		}
		if (added != null) {
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { added });
		}
		IDocument doc = console.manager.getConsoleDocument(project);
		String all;
		synchronized (doc) {
			doc.set(doc.get() + text + '\n');
			all = doc.get();
		}
		Display.getDefault().asyncExec(() -> console.shown.set(all));
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
	}

	public ConsoleManager getConsoleManager() {
		return manager;
	}

	@Override
	public IPageBookViewPage createPage(IConsoleView view) {
		return new Page() {
			private TextViewer viewer;

			@Override
			public void createControl(Composite parent) {
				viewer = new TextViewer(parent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
				viewer.setDocument(shown);
			}

			@Override
			public Control getControl() {
				return viewer.getControl();
			}

			@Override
			public void setFocus() {
				viewer.getControl().setFocus();
			}
		};
	}
}
