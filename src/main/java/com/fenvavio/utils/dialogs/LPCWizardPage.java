package com.fenvavio.utils.dialogs;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A wizard page drawn as a form.
 */
public abstract class LPCWizardPage extends WizardPage {
	protected FormToolkit toolkit;
	protected ScrolledForm form;

	public LPCWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Create the form, titled, in the parent
	 *
	 * @return the body of the form, laid out in one column of a grid
	 */
	public Composite createForm(Composite parent, String title) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setText(title);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form.getBody().setLayout(new GridLayout());
		return form.getBody();
	}

	/**
	 * Give the composite and every control in it the look of the form
	 */
	public void adaptAll(Composite composite) {
		toolkit.adapt(composite);
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite comp) {
				adaptAll(comp);
			} else {
				toolkit.adapt(child, true, false);
			}
		}
	}

	@Override
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}
}
