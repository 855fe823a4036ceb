package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.IGenericListener;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.help.HelpContextHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.Bundle;

/**
 * An abstract class that defines the interface between the QSBar widget and it links.
 */
public abstract class AbstractQSLink {

	/**
	 * Minimum wizard dialog size; runWizard only ever enlarges the default size up to these
	 * values.
	 */
	public static final int SIZING_WIZARD_WIDTH = 470;
	public static final int SIZING_WIZARD_HEIGHT = 550;

	/////
	//// Constants
	/////
	public static final int EVENT_FLAG_NONE = 0x0;
	/**
	 * The flags are distinct bits so they can be OR'd together. This one is always cleared by
	 * init.
	 */
	public static final int EVENT_FLAG_SELECTION = 0x2;

	/**
	 * Flags value that has no flags set.
	 */
	public static final int FLAGS_NONE = 0;

	/**
	 * Flag value that indicates the selected project should not be updated
	 * when the selection changes.
	 */
	public static final int FLAG_NO_REFRESH	= 0x1;

	/**
	 * Flag value that when encountered should show some extended help information
	 * about this operation type.
	 */
	public static final int FLAG_SHOW_HELP = 0x8;

	/**
	 * Flag value encountered some internal extension help which is classified 
	 * as a cheat sheet.
	 */
	public static final int FLAG_HELP_IS_CHEATSHEET = 0x4;
	
	public static final int FLAG_CATEGORY = 0x10;
	
	/**
	 * Options flags for the link items
	 */
	public static final int FLAG_PROJECT_SELECTION = 0x20;
	public static final int FLAG_MULTI_PROJECT_SELECTION = 0x40;

	///// Local items

	private static final String CHEAT_OPEN_VIEW_CMD = "org.eclipse.ui.cheatsheets.openCheatSheet"; //$NON-NLS-1$
	private static final String CHEAT_OPEN_PARAMETER = "cheatSheetId"; //$NON-NLS-1$

	/**
	 * Prefix for derived cheat sheet ids. For example, class QSEditCLibrary gets
	 * com.fenvavio.quickstart.cheat.qseditclibrary.
	 */
	public static final String CHEAT_BASE_ID = "com.fenvavio.quickstart.cheat."; //$NON-NLS-1$

    public enum ControlText {
    	TEXT,
    	TOOLTIP
    }	

	protected QSEntry entry;
	private IQSBar qsBar;
	private Image image;
	private int flags;
	private String helpContextID;
	protected String vendorFilter;

	private IStructuredSelection selection;
	protected IProject selectedProject;
	private boolean checked;

	
	///
	// Core
	///

	/**
	 * Subclasses can override this to add a listener to a control 
	 * @param listener
	 * @param container
	 */
	public void addEventListener(IGenericListener listener, Composite container) {
		qsBar.addEventListener(listener, container);
	}

	protected IManagedBuildInfo getBuildInfo(IProject project) {
		if (project == null) return null;
		return ManagedBuildManager.getBuildInfo(project);
	}
	
	protected String getConfigName(IManagedBuildInfo buildInfo) {
		if (buildInfo == null) return null;
		return buildInfo.getConfigurationName();
	}
	
	public int getFlags() {
		return flags;
	}

	/**
	 * The raw label is a format string: %1$s is the project name and %2$s the configuration name,
	 * both empty when absent. A literal percent sign in a label must be written %%.
	 */
	public String getFormattedLabel() {
		return String.format(getRawLabel(), notNull(getProjectName()), notNull(getConfigName(getBuildInfo(getProject()))));
	}
	
	public String getId() {
		return entry.getId();
	}
	
	/**
	 * Returns the QSLink image.
	 * @return the QSLink image
	 */
	public Image getImage() {
		return image;
	}	

	protected Image getImage(String img) {
		return Activator.getDefault().getImage(img);
	}
	
	/**
	 * Resolves the path inside the bundle that contributed this entry's extension.
	 */
	public URL getPathAsUrl(String path) {
		Bundle bundle = Platform.getBundle(entry.getExtension().getNamespaceIdentifier());
		return bundle.getEntry(path);
	}
	
	public IProject getProject() {
		return selectedProject;
	}
	
	/**
	 * Returns an empty string, never null, when no project is selected.
	 */
	public String getProjectName() {
		IProject project = getProject();
		if (project == null) return "";
		return project.getName();
	}

	protected String getRawLabel() {
		return entry.getLabel();
	}
	
	/**
	 * Returns the selected projects in this widget
	 * @return
	 */
	public IProject[] getSelectedProjects() {
		ArrayList<IProject> projects = new ArrayList<IProject>();
		IStructuredSelection curSelection = getSelection();
		if (curSelection != null) {
			Iterator<Object> iterator = curSelection.iterator();	   
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (object instanceof IProject) {
					projects.add((IProject)object);
				}
			}		
		}
		return projects.toArray(new IProject[projects.size()]);
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public Object getService(@SuppressWarnings("rawtypes") Class api) {
		return qsBar.getService(api);
	}
	
	public Shell getShell() {
		return qsBar.getShell();
	}

	public String getTooltip() {
		String tooltip = entry.getTooltip();
		// Add a blurb about the command not operating if disabled in this IDE
		if (!isEntryEnabled()) {
			// Only disabled entries get the product note appended.
			tooltip = String.format("%1$s (not supported in %2$s)", tooltip, ProductConfiguration.getProductName(true));
		}
		return tooltip;
	}

	public String getVendorFilter() {
		return this.vendorFilter;
	}

	/**
	 * Called to initialize the link for the type.
	 * @param entry
	 */
	public void init(IQSBar qsBar, QSEntry entry) {
		// All init overloads end in the six-argument version with nulls and FLAGS_NONE filled in.
		init(qsBar, entry, null, FLAGS_NONE);
	}
	
	/**
	 * Called to initialize the link for the type.
	 */
	protected void init(IQSBar qsBar, QSEntry entry, Image image, int flags) {
		init(qsBar, entry, image, flags, null);
	}
	
	/**
	 * Called to initialize the link for the type.
	 */
	protected void init(IQSBar qsBar, QSEntry entry, Image image, int flags, String helpContextID) {
		init(qsBar, entry, image, flags, helpContextID, null);
	}
	
	/**
	 * Called to initialize the link for the type.
	 */
	protected void init(IQSBar qsBar, QSEntry entry, Image image, int flags, String helpContextID, String vendor) {
		this.qsBar = qsBar;
		this.image = image;
		this.entry = entry;

		// Events that are not overridden do not create / advertise events
		// on the container. This just cleans up initialization string
		// values so that only certain types can use the
		// full functionality
		flags &= ~EVENT_FLAG_SELECTION;
		
		// For some flag options, force them on based on other flags
		// but DO NOT OVERRIDE EXPLICITLY SET FLAGS vs helpContextID values
		if (helpContextID == null && (flags & FLAG_SHOW_HELP) != 0) {
			helpContextID = CHEAT_BASE_ID + this.getClass().getSimpleName().toLowerCase();
			flags |= FLAG_HELP_IS_CHEATSHEET;
		}

		this.helpContextID = helpContextID;
		this.flags = flags;
		this.vendorFilter = vendor;
	}
	
	/**
	 * Opens the cheat sheet named by helpContextID through the workbench command. Any failure is
	 * only traced, and the user sees nothing.
	 */
	private void invokeCheatsheet() {
		// Fetch
		ICommandService cmdService = (ICommandService) getService(ICommandService.class);
		IHandlerService handlerService = (IHandlerService) getService(IHandlerService.class);
		Command showView = cmdService.getCommand(CHEAT_OPEN_VIEW_CMD);
		try {
			IParameter viewIdParm = showView.getParameter(CHEAT_OPEN_PARAMETER);
			Parameterization parm = new Parameterization(viewIdParm, helpContextID);
			ParameterizedCommand parmCommand = new ParameterizedCommand(showView, new Parameterization[] {parm});
			handlerService.executeCommand(parmCommand, null);
		}
		catch (Exception e) {
			Activator.getDefault().trace(e);
		}
	}

	///
	//// Base Implementations
	///

	/**
	 * Initiates the help for this action
	 * Invokes the help as specified in the flags for this action.
	 */
	public void invokeHelp() {
		// Without a help id, help does nothing, even when FLAG_SHOW_HELP is set.
		if (helpContextID == null) {
			return;
		}

		if ((flags & FLAG_HELP_IS_CHEATSHEET) != 0) {
			invokeCheatsheet();
		}
		else {
			HelpContextHelper.displayHelp(helpContextID);
		}
	}
	
	/**
	 * A CoreException is logged and the project is treated as not C/C++.
	 */
	private static boolean isCDTProject(IProject project) {
		boolean isCDTProject = false;
		try {
			isCDTProject = project.hasNature("org.eclipse.cdt.core.cnature") || //$NON-NLS-1$
					project.hasNature("org.eclipse.cdt.core.ccnature");  //$NON-NLS-1$
		}
		catch (CoreException e) {
			Activator.getDefault().log(e);
		}
		return isCDTProject;
	}

	/**
	 * Called to determine if this QSLink 'method' can be run on the current selection.
	 * @return <code>true</code> if this operation can be performed, <code>false</code> otherwise
	 */
	public abstract boolean isEnabled();
	
	/**
	 * Returns if the entry in the QSEntry has enabled
	 * @return <code>true</code> if this extension point entry is supported 
	 * on this type of IDE product
	 */
	public boolean isEntryEnabled() {
		return entry.isEnabled();
	}
	
	/**
	 * true only for a non-empty selection made up entirely of projects. A null or empty selection
	 * gives false.
	 */
	public boolean isSelectionAllProjects() {
		boolean enabled = false;
		IStructuredSelection curSelection = getSelection();
		if (curSelection != null && curSelection.size() > 0) {
			boolean allProjects = true;
			Iterator<Object> iterator = curSelection.iterator();	   
			while (iterator.hasNext()) {
				Object selected = iterator.next();
				allProjects &= (selected instanceof IProject);
			}		
			enabled = allProjects;
		}
		return enabled;
	}

	protected boolean isToolbar() {
		return qsBar.isToolbar();
	}

	/**
	 * Method that must be implemented to define the work done when
	 * the link is selected in the UI
	 */
	public abstract void linkSelected();

	/**
	 * Called when the link is selected. Subclasses need to implement this
	 * method to perform their action. The boolean option passed in represents
	 * whether the link was selected as part of a group selection or was selected
	 * singly.
	 * 
	 * @param groupSelected
	 * 			<code>true</code> of if the link was part of a collection of selected items
	 * 			that the user selected, <code>false</code> if the user selected only this one
	 * 			item
	 */
	public void linkSelected(boolean groupSelected) {
		// groupSelected is ignored; both overloads run the same action.
		linkSelected();
	}

	/**
	 * Called when the link is selected through an SWT event.
	 */	
	public void linkSelected(Event event) {
		linkSelected();
	}
	
	protected String notNull(String string) {
		if (string == null) return "";
		else return string;
	}
	
	protected void restoreProjectInExplorer(IProject project) {
		ISelection curSelection = new StructuredSelection(project);
		Utils.expandInProjectExplorer(curSelection);
	}
	
	/**
	 * Allows the subclasses to call a wizard page.
	 * @param wizard
	 * @return
	 */
	protected int runWizard(IWizard wizard) {
		//Run a wizard
		WizardDialog wizDialog = new WizardDialog(getShell(), wizard);
		// The shell exists only after create(), so the default size can be read only from here on.
		wizDialog.create();
		Point defaultSize = wizDialog.getShell().getSize(); 

		// Tweak it a little
		wizDialog.getShell().setSize(Math.max(SIZING_WIZARD_WIDTH, defaultSize.x), Math.max(SIZING_WIZARD_HEIGHT, defaultSize.y)); 
		
		return wizDialog.open();
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Files and folders map to their project. Any other resource type, or none, clears the
	 * selected project.
	 */
	public void setProject() {
		IResource resource = Utils.getProjectResource(getSelection());
		IProject container = null;
		if (resource != null) {
			switch (resource.getType()) {
			case IResource.FOLDER:
			case IResource.FILE:
				container = resource.getProject();
				break;
			case IResource.PROJECT:
				container = (IProject)resource;
				break;
			}
		}
		selectedProject = container;
	}	
	
	/**
	 * Allows the updating of the linkitem whenever the view selection changes.
	 * @param selection
	 * @return
	 */
	public boolean setSelection(IStructuredSelection selection) {
		
		// The selection is stored even when FLAG_NO_REFRESH is set. The false return means the
		// project was not recomputed.
		this.selection = selection;

		// If some options are specified, do not automatically figure out projects.
		if ((getFlags() & FLAG_NO_REFRESH) == FLAG_NO_REFRESH) return false;
	
		// Assume only operating on a single project as the selected item.
		setProject();
		return true;
	}

	/**
	 * Reveals the first accessible resource of the given type whose whole name matches the regex.
	 * Only C/C++ projects are searched, in list order. The one-element array lets the visitor
	 * record the match.
	 */
	protected void showResource(final List<?> selectedItems, final int resourceType, final String resourcePattern) {
		final IResource [] showResource = new IResource[] { null };
		if (selectedItems != null) {
			for (Object object : selectedItems) {
				if (showResource[0] != null) break;
				if (object instanceof IProject) {
					IProject project = (IProject)object;
					// Projects without a C or C++ nature are skipped.
					if (!isCDTProject(project)) continue;
					try {
						project.accept(new IResourceProxyVisitor() {
							@Override
							public boolean visit(IResourceProxy proxy) throws CoreException {
								if (showResource[0] == null) {
									int type = proxy.getType();
									if (type == resourceType && proxy.isAccessible()) {
										String name = proxy.getName();
										if (name.matches(resourcePattern)) {
											// Match
											showResource[0] = proxy.requestResource();															
										}
									}
								}
								// Returning false only stops descent into this resource. Siblings
								// are still visited, but the null check above makes them no-ops.
								if (showResource[0] != null) {
									return false;
								}
								else return true;
							}
						}, 
						IResource.NONE);
					} catch (CoreException e) {
						// A failure in one project is logged, and the search moves on to the next.
						Activator.getDefault().log(e);
					} 
				}
			}
		}
		
		if (showResource[0] != null) {
			Utils.expandInProjectExplorer(new StructuredSelection(showResource[0]));
		}		
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
