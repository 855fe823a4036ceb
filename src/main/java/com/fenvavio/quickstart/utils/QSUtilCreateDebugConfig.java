/*
 * Builds a dropdown menu that creates launch configurations for the project behind the current
 * selection. One item creates them through the generic utility, and one item per enabled probe
 * handler asks that handler to add its missing configurations. selectionChanged stores the project
 * and registers this object as menu creator. Each getMenu call rebuilds the items so enablement
 * matches the configurations that exist at that moment.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * 
 * Pulldown menu for launch configurations
 */

@SuppressWarnings("restriction")
public class QSUtilCreateDebugConfig implements IWorkbenchWindowPulldownDelegate2, IMenuCreator {

	/**
	 * Updated only when the selection's first element is a resource; otherwise the last project
	 * stays in use.
	 */
	private IProject project;

	@Override
	public void dispose() {


	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);
		buildItems(menu);
		return menu;
	}

	@Override
	public void run(IAction action) {


	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setMenuCreator(this);
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		if (element instanceof IResource) {
			this.project = ((IResource) element).getProject();
		}
	}

	@Override
	public Menu getMenu(Menu parent) {
		Menu menu = new Menu(parent);
		buildItems(menu);
		return menu;
	}

	private void buildItems(Menu menu) {
		ILaunchConfiguration[] current = NXPLaunchConfigUtils.getLaunchConfigurations(project);

		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Connected");
		item.setImage(Activator.getDefault().getImage("debug_exc.png"));
		// Enabled only when the project has no configurations yet, so the generic creation runs on
		// an empty project.
		item.setEnabled(current == null || current.length == 0);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					NXPLaunchConfigUtils.createLaunchConfigurations(project);
				} catch (Exception e1) {
					Reporter.log(e1);
				}
				super.widgetSelected(e);
			}
		});

		for (final ILaunchConfigHandler handler : NXPLaunchConfigUtils.getExtensions()) {
			if (handler.isEnabled() == false)
				continue;

			boolean exists = handler.exists(project);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText(handler.getProbeName().replace("&", "&&"));//$NON-NLS-1$
			item.setImage(handler.getProbeImage());
			// The inverse of the cleanup menu: a probe whose handler already reports
			// configurations for this project is greyed out.
			item.setEnabled(exists == false);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						ILaunchConfiguration[] existing = NXPLaunchConfigUtils.getLaunchConfigurations(project);
						// Collects only the configurations tagged with this handler's id, so the
						// handler receives its own existing set and can decide what is missing.
						ArrayList<ILaunchConfiguration> launchList = new ArrayList<>();
						for (ILaunchConfiguration launch : existing) {
							String attCurrent = launch.getAttribute(
									"launch.config.handler", (String) null);
							if (handler.getId().equals(attCurrent)) {
								launchList.add(launch);
							}
						}

						// The array is sized exactly to the list; with no matching configurations
						// the handler gets an empty array, not null.
						handler.createMissingLaunchConfigurations(project,
								launchList.toArray(new ILaunchConfiguration[launchList.size()]), null, null, false,
								false);

					} catch (Exception e1) {
						// Unlike the first item, which only logs failures, failures here are
						// reported to the user with the exception message.
						Reporter.reportError("MCUXpresso IDE", e1.getMessage());
					}
					super.widgetSelected(e);
				}
			});

		}

	}

}
