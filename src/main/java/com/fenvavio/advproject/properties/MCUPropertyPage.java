/*
 * Shows the project's part and lets the user pick another from each installed part database,
 * saving the pick in the project's target configuration on OK. createContents reads the current
 * part into chosen, adds a label for it and then one VendorPackageSelector per database. Each
 * selector's listener overwrites chosen and refreshes the label, so the last pick in any group
 * wins. performOk writes chosen back, creating a target configuration when the project has none.
 */
package com.fenvavio.advproject.properties;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.VendorPackageSelector;
import com.fenvavio.config.database.partssupport.AbstractChipConfigurationDatabase;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The MCU settings of a project: its vendor package and part, which the user can change to another part of the part
 * database; saved in the project's target configuration.
 */
public class MCUPropertyPage extends PropertyPage {
	/**
	 * The part shown on the page; null until one is read or picked, and while null performOk saves
	 * nothing.
	 */
	private ChipVendor chosen;
	private Label part;

	private IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		TargetConfig tc = TargetConfig.findTargetConfig(getProject().getName());
		chosen = tc == null ? null : tc.getVendorPackage();
		part = new Label(comp, SWT.NONE);
		part.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		showPart();
		for (AbstractChipConfigurationDatabase db : PartSupportConfiguration.getInstance().getChipVendorDatabases()) {
			Group group = new Group(comp, SWT.NONE);
			group.setText(db.getName());
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			VendorPackageSelector vps = new VendorPackageSelector(group, db);
			// The identity check preselects the part only in the database that holds that very
			// object, not in another database with a part of the same name.
			if (chosen != null && db.findChipVendor(chosen.getVendor(), chosen.getChip()) == chosen) {
				vps.setSelection(chosen);
			}
			vps.addTargetChangedListener(cv -> {
				chosen = cv;
				showPart();
			});
		}
		return comp;
	}

	private void showPart() {
		part.setText(chosen == null ? "No part" : String.format("Vendor package: %s    Part: %s", chosen.getVendor(), chosen.getChip())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean performOk() {
		if (chosen != null) {
			String project = getProject().getName();
			TargetConfig tc = TargetConfig.findTargetConfig(project);
			if (tc == null) {
				tc = new TargetConfig(project);
			}
			// Compares by identity and saves only on a change, so pressing OK without a new pick
			// writes nothing.
			if (tc.getVendorPackage() != chosen) {
				tc.setVendorPackage(chosen);
				tc.save(null, null);
			}
		}
		return true;
	}
}
