/* Part of the stand-in for NXP MCUXpresso's debug support: the tabs of the Debug Configurations dialog for the stand-in
 * launch configurations: a main tab with the project, the program and the probe, and the common tab. */
package com.fenvavio.quickstart.stubs.nxp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StandInTabGroup extends AbstractLaunchConfigurationTabGroup {
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new MainTab(), new CommonTab() });
	}

	/** One text field per attribute */
	static class MainTab extends AbstractLaunchConfigurationTab {
		private final Map<String, Text> fields = new LinkedHashMap<>();

		@Override
		public void createControl(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(2, false));
			String[][] rows = { { "Project:", ProbeHandler.PROJECT_ATTR }, { "Build configuration id:", ProbeHandler.BUILD_CONFIG_ATTR }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "Program:", ProbeHandler.PROGRAM_ATTR }, { "Probe handler:", ProbeHandler.HANDLER_ATTR }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "Probe serial number (empty: any):", ProbeHandler.SERIAL_ATTR } }; //$NON-NLS-1$
			for (String[] row : rows) {
				new Label(comp, SWT.NONE).setText(row[0]);
				Text text = new Text(comp, SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
				text.addModifyListener(e -> updateLaunchConfigurationDialog());
				fields.put(row[1], text);
			}
			setControl(comp);
		}

		@Override
		public void setDefaults(ILaunchConfigurationWorkingCopy wc) {
			// a configuration gets its attributes from the handler that makes it
		}

		@Override
		public void initializeFrom(ILaunchConfiguration config) {
			fields.forEach((attribute, text) -> text.setText(ProbeHandler.attribute(config, attribute, ""))); //$NON-NLS-1$
		}

		@Override
		public void performApply(ILaunchConfigurationWorkingCopy wc) {
			fields.forEach((attribute, text) -> wc.setAttribute(attribute, text.getText().isEmpty() ? null : text.getText()));
		}

		@Override
		public String getName() {
			return "Main"; //$NON-NLS-1$
		}
	}
}
