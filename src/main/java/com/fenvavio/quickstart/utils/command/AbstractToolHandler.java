/*
 * Base for Eclipse command handlers that open a JFace wizard in a dialog and can then reveal a
 * matching resource in the project explorer. Subclasses assign the shared shell field before
 * calling runWizard, because the dialog is parented on it. showResource scans a list for C or C++
 * projects, identified by CDT nature, and reveals the first accessible resource of a given type
 * whose name matches a regex.
 */
package com.fenvavio.quickstart.utils.command;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Utils;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractToolHandler extends AbstractHandler {
	/**
	 * Parent for dialogs opened by runWizard; each subclass sets it from the execution event
	 * first.
	 */
	protected Shell shell;

	/**
	 * Minimum dialog size in pixels, applied by runWizard.
	 */
	public static final int SIZING_WIZARD_WIDTH = 470;
	public static final int SIZING_WIZARD_HEIGHT = 550;

	protected void showResource(List<?> list, int resourceType, String resourcePattern) {
		// One-element array so the anonymous visitor can store the found resource, since captured
		// locals must be effectively final.
		final IResource[] showResource = new IResource[1];
		showResource[0] = null;
		if(list != null) {
			for(Object object: list) {
				// Once a match is found in one project, later list elements are not scanned.
				if(showResource[0] != null) {
					break;
				}

				// Non-project elements and projects with neither CDT nature are skipped.
				if(object instanceof IProject) {
					IProject project = (IProject) object;
					if(isCDTProject(project)) {
						try {
							project.accept(new IResourceProxyVisitor() {
								@Override
								public boolean visit(IResourceProxy proxy) throws CoreException {
									if(showResource[0] == null) {
										int type = proxy.getType();
										if(type == resourceType) {
											if(proxy.isAccessible()) {
												String name = proxy.getName();
												// matches requires the whole name to fit the regex:
												// ".*" accepts any name, but "main" would not accept
												// "main.c".
												if(name.matches(resourcePattern)) {
													showResource[0] = proxy.requestResource();
												}
											}
										}
									}

									// Returning false stops descent below the matched resource;
									// sibling visits still happen but do nothing because of the
									// null check above.
									if(showResource[0] == null) {
										return true;
									}

									return false;
								}
							}, IResource.NONE);
						} catch (CoreException e) {
							// A failure in one project is logged and the scan continues with the
							// next element.
							Activator.getDefault().log(e);
						}
					}
				}
			}
		}

		// Nothing is revealed when the list is null, empty or holds no match.
		if(showResource[0] != null) {
			Utils.expandInProjectExplorer(new StructuredSelection(showResource[0]));
		}
	}

	protected int runWizard(IWizard wizard) {
		WizardDialog wizDialog = new WizardDialog(shell, wizard);
		wizDialog.create();
		Point defaultSize = wizDialog.getShell().getSize();
		// Only enlarges, never shrinks: a default of 400x600 becomes 470x600.
		wizDialog.getShell().setSize(Math.max(SIZING_WIZARD_WIDTH, defaultSize.x), Math.max(SIZING_WIZARD_HEIGHT, defaultSize.y));
		// Blocks until the dialog closes and returns its code, such as Window.OK.
		return wizDialog.open();
	}

    private static boolean isCDTProject(IProject project)  {
        boolean isCDTProject = false;
        try  {
            // If hasNature fails, the error is logged and the project counts as non-CDT.
            isCDTProject = (project.hasNature("org.eclipse.cdt.core.cnature") || project.hasNature("org.eclipse.cdt.core.ccnature"));
        }
        catch(CoreException exception)  {
            Activator.getDefault().log(exception);
        }
        return isCDTProject;
    }

}
