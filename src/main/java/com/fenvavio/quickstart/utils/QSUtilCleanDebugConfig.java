/*
 * Builds a dropdown menu that removes a project's launch configurations, either all at once or
 * only those tagged with one probe handler's id. selectionChanged records the project behind the
 * first selected resource and registers this object as the menu creator. Each getMenu call then
 * rebuilds the items from the current configurations, so their enabled state is fresh whenever the
 * menu opens. Selecting an item deletes JTAG data and/or the configuration according to the two
 * flags, then refreshes the project.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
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
 * Pulldown menu for cleaning the probe specific launch configurations
 */
@SuppressWarnings({"restriction"})
public class QSUtilCleanDebugConfig implements IWorkbenchWindowPulldownDelegate2, IMenuCreator {

	// Set by selectionChanged; buildItems and every listener read it when they run, so each item
	// acts on the project selected most recently.
	protected IProject project;
	// Both flags start true and nothing in this class assigns them again, so by default each item
	// deletes both the JTAG data and the configuration.
	protected boolean deleteLaunch = true;
	protected boolean deleteJTag = true;
	

	// Works on every configuration of the project with no handler filter; per configuration the
	// JTAG deletion runs before the launch deletion when both flags are set.
	protected void deleteLaunchInfo(final IProject project, final boolean deleteLaunch, final boolean	deleteJtags){
		
		ILaunchConfiguration[] launches = NXPLaunchConfigUtils.getLaunchConfigurations(project);

		for (ILaunchConfiguration launch : launches) {
			if (deleteJtags) {
				NXPLaunchConfigUtils.deleteJtag(launch);
			}
			if (deleteLaunch) {
				NXPLaunchConfigUtils.deleteLaunch(launch);
			}
		}

		try {
			// Refreshes the whole project tree so resource changes from the deletions show in the
			// workspace; a CoreException is only logged, leaving the deletions already done in
			// place.
			project.refreshLocal(IFile.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}

	
	}
	
	@Override
	public Menu getMenu(Control parent) {
		// Used when the menu hangs off a toolbar control; getMenu(Menu) covers the
		// cascading-submenu case with the same items.
		Menu menu = new Menu(parent);
		buildItems(menu);
		return menu;
	}

	@Override
	public void dispose() {


	}

	@Override
	public void init(IWorkbenchWindow window) {


	}

	@Override
	public void run(IAction action) {


	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Registering on every selection change ensures the action's dropdown is built by this
		// class.
		action.setMenuCreator(this);
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		// A selection that is empty or not a resource leaves the previously stored project
		// unchanged.
		if (element instanceof IResource) {
			project = ((IResource) element).getProject();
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
		item.setText("All");
		item.setImage(Activator.getDefault().getImage("debug_exc.png"));
		// The item is disabled only when the lookup returns an empty array, because there is then
		// nothing to clean.
		item.setEnabled(current == null || current.length != 0);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					deleteLaunchInfo(project, deleteLaunch, deleteJTag);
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
			// SWT reads a single & as a mnemonic marker, so it is doubled to show a literal
			// ampersand in the probe name.
			item.setText(handler.getProbeName().replace("&", "&&"));
			item.setImage(handler.getProbeImage());
			// Enabled only when the handler reports configurations of its own for this project.
			item.setEnabled(exists);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					try {
						ILaunchConfiguration[] launches = NXPLaunchConfigUtils.getLaunchConfigurations(project);
						for (ILaunchConfiguration launch : launches) {
							String attSelected = launch.getAttribute(
									"launch.config.handler", (String) null);
							// Configurations without the attribute yield null, and equals(null) is
							// false, so they are skipped; e.g. only configurations whose attribute
							// equals this handler's id are deleted.
							if (handler.getId().equals(attSelected)) {
								if (deleteJTag) {
									NXPLaunchConfigUtils.deleteJtag(launch);
								}
								if (deleteLaunch) {
									NXPLaunchConfigUtils.deleteLaunch(launch);
								}
							}
						}

						try {
							project.refreshLocal(IFile.DEPTH_INFINITE, new NullProgressMonitor());
						} catch (CoreException e) {
							Activator.getDefault().log(e);
						}

					} catch (Exception e) {
						Reporter.log(e);
					}
					super.widgetSelected(event);
				}
			});

		}


	}
}
