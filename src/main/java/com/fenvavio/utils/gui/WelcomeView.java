/*
 * Shows a scrolled form with fixed welcome text whose links carry view ids; clicking a link passes
 * its href to showView, which show also uses to open this view. The form toolkit is created in
 * createPartControl and released in dispose, and setFocus needs the form that createPartControl
 * builds.
 */
package com.fenvavio.utils.gui;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

/**
 * The product's welcome: what the IDE is for and where to start, with links that open the views named.
 */
public class WelcomeView extends ViewPart {
	public static final String ID = "com.fenvavio.utils.gui.WelcomeView"; //$NON-NLS-1$
	/**
	 * Each href is a view id, passed unchanged to showView when clicked, so a link must name a
	 * registered view.
	 */
	private static final String TEXT = "<form><p>Write, build and debug C and C++ programs for microcontrollers.</p>" //$NON-NLS-1$
			+ "<li>Start from the <a href=\"com.fenvavio.quickstart.views.QuickstartView\">Quickstart Panel</a>: " //$NON-NLS-1$
			+ "create a project or import an example, build it, debug it and change its settings.</li>" //$NON-NLS-1$
			+ "<li>Your projects are in the <a href=\"org.eclipse.ui.navigator.ProjectExplorer\">Project Explorer</a>.</li>" //$NON-NLS-1$
			+ "<li>Help and downloads are in the Extras section of the Quickstart Panel.</li></form>"; //$NON-NLS-1$
	private FormToolkit toolkit;
	private ScrolledForm form;

	/**
	 * Opens the welcome in the active workbench page.
	 * 
	 * @param activate give it the focus, else only bring it to the front
	 */
	public void show(boolean activate) {
		showView(ID, activate);
	}

	/**
	 * Does nothing when there is no active window or page; a view that fails to open is logged
	 * rather than thrown.
	 */
	private static void showView(String id, boolean activate) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return;
		}
		try {
			// VIEW_ACTIVATE gives the view the focus, while VIEW_VISIBLE only brings it to the
			// front.
			page.showView(id, null, activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException e) {
			Reporter.log(e);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setText("Welcome to " + ProductConfiguration.getProductName()); //$NON-NLS-1$
		form.getBody().setLayout(new TableWrapLayout());
		FormText text = toolkit.createFormText(form.getBody(), true);
		// The true flag parses the form tags; false keeps plain URLs in the text from becoming
		// links.
		text.setText(TEXT, true, false);
		text.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				showView((String) e.getHref(), true);
			}
		});
		toolkit.decorateFormHeading(form.getForm());
	}

	@Override
	public void setFocus() {
		// The workbench calls createPartControl before setFocus, so form is set by then.
		form.setFocus();
	}

	@Override
	public void dispose() {
		// The toolkit owns the resources it created, so it is disposed with the view.
		toolkit.dispose();
		super.dispose();
	}
}
