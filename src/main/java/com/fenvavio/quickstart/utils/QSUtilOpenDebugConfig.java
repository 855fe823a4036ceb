/*
 * Builds a dropdown menu of debug probe handlers for the project behind the current workbench
 * selection, and opens the matching launch configuration's edit dialog when an item is picked.
 * selectionChanged records the project and registers this object as the action's menu creator.
 * Both getMenu variants then call buildItems, which adds one push item per enabled handler. Each
 * item's listener searches the project's launch configurations for one whose project name, build
 * configuration id and handler attribute all match, and opens the first such one. The project
 * field is the shared state: buildItems reads whatever project the last resource selection set.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.ILaunchConfigHandler;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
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

public class QSUtilOpenDebugConfig implements IWorkbenchWindowPulldownDelegate2, IMenuCreator {

    /**
     * Set only when the first selected element is a resource, so a non-resource selection leaves
     * the previous project in place.
     */
    private IProject project;

    /**
     * Passed to the edit dialog so the configuration opens under the Debug launch group.
     */
    private static final String GROUP_ID = "org.eclipse.debug.ui.launchGroup.debug"; //$NON-NLS-1$

    public QSUtilOpenDebugConfig()
    {

    }

    @Override
    public void dispose () {

    }

    @Override
    public void init (IWorkbenchWindow window)
    {

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    @Override
    public Menu getMenu(Control parent) {
        Menu menu = new Menu(parent);
        // Items are rebuilt every time the menu is requested, so enablement reflects the project
        // as it is now.
        buildItems(menu);
        return menu;
    }

    /**
     * The action does nothing when clicked directly; it works only through its dropdown items.
     */
    @Override
    public void run(IAction action) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Done on every selection change so the action always shows this object's dropdown.
        action.setMenuCreator(this);
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        if (element instanceof IResource) {
            project = ((IResource)element).getProject();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    @Override
    public Menu getMenu(Menu parent) {
        Menu menu = new Menu(parent);
        buildItems(menu);
        return menu;
    }

    private void buildItems (Menu menu)
    {
        final ILaunchConfigHandler[] handlers = NXPLaunchConfigUtils.getExtensions();
        for (final ILaunchConfigHandler handler : handlers) {
            if (!handler.isEnabled())
                continue;
            // Disabled handlers get no item at all, while enabled handlers with no setup for this
            // project still appear but greyed out.
            boolean exists = handler.exists(project);
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            // SWT reads a single ampersand as a mnemonic marker, so doubling it shows a literal
            // ampersand in the probe name.
            item.setText(handler.getProbeName().replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
            item.setImage(handler.getProbeImage());
            item.setEnabled(exists);
            IManagedBuildInfo bInfo = ManagedBuildManager.getBuildInfo(project);
            // Without managed build info the item stays in the menu but gets no listener, so
            // choosing it does nothing.
            if (bInfo == null) {
                Reporter.log("Managed build info is null for project " + project.getName());
                continue;
            }
            // The default build configuration is captured when the menu is built, and the listener
            // compares launch configurations against this id rather than one read at click time.
            IConfiguration cfg = bInfo.getDefaultConfiguration();
            String projectName = project.getName();
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // Launch configurations are looked up when the item is clicked, not when
                        // the menu is built.
                        ILaunchConfiguration[] allConfigs = NXPLaunchConfigUtils
                                .getLaunchConfigurations(project);
                        for (ILaunchConfiguration config : allConfigs) {
                            String configProjectName = config.getAttribute(
                                    "org.eclipse.cdt.launch.PROJECT_ATTR", "");//$NON-NLS-1$ //$NON-NLS-2$
                            // A configuration without the project attribute reads as an empty
                            // string and is skipped.
                            if (!configProjectName.equals(projectName))
                                continue;
                            String cfgId = config
                                    .getAttribute(
                                            "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", //$NON-NLS-1$
                                            ""); //$NON-NLS-1$
                            // When there is no default configuration, no launch configuration can
                            // match.
                            if (cfg == null || !cfg.getId().equals(cfgId))
                                continue;
                            String attSelected = config.getAttribute(
                                    "launch.config.handler", (String) null); //$NON-NLS-1$

                            // A missing handler attribute reads as null, which never equals the
                            // handler id, so such configurations are skipped.
                            if (!handler.getId().equals(attSelected))
                                continue;
                                // The first configuration passing all three checks wins, and the
                                // loop ends right after the dialog opens.
                                DebugUIPlugin.openLaunchConfigurationEditDialog(DebugUIPlugin.getShell(), config,
                                        GROUP_ID, Status.OK_STATUS, true);
                                return;
                        }
                        // When nothing matches, the click returns without opening any dialog.
                        return;
                    }
                    catch (Exception ex) {
                        // Failures from attribute reads or opening the dialog are only logged.
                        Reporter.log(ex);
                    }
                }
            });
        }
    }
}
