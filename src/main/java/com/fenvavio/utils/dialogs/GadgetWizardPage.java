/*
 * Draws the page as a form whose body holds the gadget rows and, when there are advanced gadgets,
 * a folded Advanced section with theirs. createControl builds the form and toolkit; createContents
 * needs both and can run again to rebuild the widgets after setData or setAdvancedData.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A wizard page that shows its gadgets, and below them, in a folded "Advanced" section, its advanced gadgets.
 */
public class GadgetWizardPage extends LPCWizardPage {
	private GadgetData[] data;
	private GadgetData[] advancedData;

	public GadgetWizardPage(String title, String description) {
		super(title);
		setTitle(title);
		setDescription(description);
	}

	@Override
	public void createControl(Composite parent) {
		// The body's grid layout is replaced by a one-column table-wrap layout to match the rows
		// and section below.
		createForm(parent, getTitle()).setLayout(new TableWrapLayout());
		setControl(form);
		createContents();
	}

	/**
	 * (Re)create the widgets of the gadgets
	 */
	public void createContents() {
		Composite body = form.getBody();
		// Removes the widgets of the last build; the gadgets keep their values, so the new widgets
		// show them.
		for (Control child : body.getChildren()) {
			child.dispose();
		}
		GadgetData.createControls(toolkit, GadgetData.createRows(toolkit, body), data);
		if (advancedData != null && advancedData.length > 0) {
			Section section = toolkit.createSection(body, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
			section.setText("Advanced"); //$NON-NLS-1$
			section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			// Folding changes the section's height, so the form recomputes its layout and
			// scrolling.
			section.addExpansionListener(IExpansionListener.expansionStateChangedAdapter(e -> form.reflow(true)));
			Composite client = GadgetData.createRows(toolkit, section);
			GadgetData.createControls(toolkit, client, advancedData);
			section.setClient(client);
		}
		for (Control child : body.getChildren()) {
			// Both the rows and the section get full-width layout data for the table-wrap layout.
			child.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		}
		form.reflow(true);
	}

	public Composite getComposite() {
		return form.getBody();
	}

	public GadgetData[] getData() {
		return data;
	}

	public void setData(GadgetData[] data) {
		this.data = data;
	}

	public GadgetData[] getAdvancedData() {
		return advancedData;
	}

	public void setAdvancedData(GadgetData[] advancedData) {
		this.advancedData = advancedData;
	}
}
