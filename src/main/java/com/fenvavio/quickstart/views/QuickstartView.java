/*
 * Workbench view that hosts an expandable quick-start bar and keeps it told which project is
 * current. Selections in the standard views, projects added to or removed from the workspace, CDT
 * project description changes and debug launch events are each turned into a structured selection.
 * Each selection goes out through one notifier to the bar's listeners. The notifier is created
 * when the first listener registers, so selections sent before then are dropped. createPartControl
 * builds the form and then registers every listener, and dispose removes them; the last
 * constructed instance is kept in a static field.
 */
package com.fenvavio.quickstart.views;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.quickstart.views.links.ui.AbstractQSBar;
import com.fenvavio.quickstart.views.links.ui.IQSView;
import com.fenvavio.quickstart.views.links.ui.QSExpandBar;
import com.fenvavio.utils.general.GenericNotifier;
import com.fenvavio.utils.general.IGenericListener;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.SWTUtils;

import java.util.ArrayList;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICDescriptionDelta;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.ViewPart;

public class QuickstartView extends ViewPart implements ISelectionListener, IResourceChangeListener, IQSView, ILaunchesListener2 {

	/**
	 * Used both to read the explorer's selection and to find or open the explorer after a launch
	 * event.
	 */
	private static final String PROJECT_EXPLORER="org.eclipse.ui.navigator.ProjectExplorer";
	final public static int ID_PROJECT_EXAMPLE = 1;
	final public static int ID_PROJECT_TEMPLATE = 2;
	final public static int ID_PROJECT_SIMPLE = 3;
	final public static int ID_BUILD_DEBUG = 4;
	final public static int ID_BUILD_RELEASE = 5;
	final public static int ID_BUILD_SETTINGS = 6;
	final public static int ID_DEBUG_DEBUG = 7;
	final public static int ID_DEBUG_RUN = 8;
	final public static int ID_HELP_HELP = 9;

	/**
	 * Views whose selections this view listens to; removeListeners walks the same list, so each
	 * registration has a matching removal.
	 */
	public final static String[] sViewList = Utils.getStandardViewList();
	/**
	 * Carries every notification to the bar; null until addEventListener is first called.
	 */
	private GenericNotifier notifier;
	/**
	 * One static slot shared by every instance; removeCProjectDescriptionListener unregisters
	 * whatever it holds and then clears it.
	 */
	private volatile static ICProjectDescriptionListener fDescriptionListener;
	private AbstractQSBar quickStartBar;
	/**
	 * Replaced each time createBar runs; getToolkit returns the most recent one.
	 */
	private static FormToolkit toolkit;
	private static QuickstartView quickstartView;
	
	public static void setDefault(QuickstartView def) {
		quickstartView = def;
	}

	public static QuickstartView getDefault() {
		return quickstartView;
	}

	/**
	 * Registering at construction means getDefault returns the newest view even before its
	 * controls exist.
	 */
	public QuickstartView() {
		setDefault(this);
	}

	private void addCProjectDescriptionListener() {
		// The listener is kept in the field so that removal later unregisters this same object.
		fDescriptionListener = new ICProjectDescriptionListener() {
			@Override
			public void handleEvent(CProjectDescriptionEvent event) {
				doHandleEvent(event);
			}
		};
		CProjectDescriptionManager.getInstance().addCProjectDescriptionListener(fDescriptionListener, 
				16);
	}

	@Override
	public void addEventListener(IGenericListener listener, Composite container) {
		// Only the first caller's container is used to build the notifier; later containers are
		// ignored.
		if (notifier == null) {
			notifier = new GenericNotifier(container);
		}
		notifier.addListener(listener);
	}


	public void addListeners() {
		// listener for selection changed in workbench
		ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		for (String element : sViewList) {
			selService.addSelectionListener(element, this);
		}
		// Resource change
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		// Add descriptor listener
		addCProjectDescriptionListener();
		// Add launch listener
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}

	/**
	 * Contribute to action bar
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
	}

	public static FormToolkit getToolkit() {
		return toolkit;
	}


	/**
	 * Builds the scrolled form and the expand bar, then sends the current Project Explorer
	 * selection so the bar starts out on the right project.
	 */
	private Control createBar(Composite parent) throws Exception {
		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		// Copied to a local so each form disposes the toolkit it was built with, even after the
		// static field is reassigned.
		FormToolkit formToolkit = toolkit;
		form.addDisposeListener(e -> formToolkit.dispose());
		form.setLayout(new TableWrapLayout());
		Composite body = form.getBody();
		body.setLayout(new TableWrapLayout());
		body.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB)); 
		quickStartBar = new QSExpandBar(this, form);
		// Reaches listeners only if one registered while the bar was being built, since notifier
		// stays null otherwise.
		notifySelection(getSelection());
		// Recomputes the layout now that the bar's contents exist.
		form.reflow(true);
		return quickStartBar.getControl();
	}
	
	public AbstractQSLink find(String id) {
		return quickStartBar.find(id);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The steps run in order; an exception in any of them skips the rest, including listener
		// registration.
		try {
			createBar(parent);
			makeActions();
			hookContextMenu();
			hookDoubleClickAction();
			contributeToActionBars();
			addListeners();
		} catch (Exception e) {
			Reporter.reportException(this.getClass().getSimpleName(), e);
			// Shows the exception message in a read-only text field in place of the view, or a
			// fallback naming the exception class when the message is null.
			Composite comp = SWTUtils.createStandardComposite(parent, 1);
			String msg = e.getMessage();
			if (msg == null) {
				msg = String.format("Unable to create view (%s). See log", e.getClass().getSimpleName());
			}
			new Text(comp, SWT.READ_ONLY).setText(msg);
		}
	}

	@Override
	public void dispose() {
		// Unregisters from every source before the part is torn down.
		removeListeners();
		super.dispose();
	}

	/**
	 * Acts only if at least one of the project, active-configuration or default-setting deltas is
	 * non-null with non-zero change flags. For example, all three null, or all flags 0, sends
	 * nothing; otherwise the event's project goes out as a one-element selection.
	 */
	void doHandleEvent(CProjectDescriptionEvent event) {
		ICDescriptionDelta[] descDeltas = {
				event.getProjectDelta(),
				event.getActiveCfgDelta(),
				event.getDefaultSettingCfgDelta()
		};

		boolean significantChange = false;
		for (ICDescriptionDelta element : descDeltas) {
			if(element != null && element.getChangeFlags() != 0){
				significantChange = true;
				break;
			}
		}

		if(significantChange){
			IProject project = event.getProject();

			IStructuredSelection selection = new StructuredSelection(project);
			notifySelection(selection);
		}
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}
	
	/**
	 * A project delta is added at most once per call and its children are not visited. Any other
	 * resource recurses into its affected children, and their results are appended.
	 */
	private ArrayList<IProject> findProjectFromDeltas(IResourceDelta[] deltas) {
		ArrayList<IProject> projects = new ArrayList<IProject>();
		for (IResourceDelta delta:deltas) {
			IResource resource = delta.getResource();
			if (resource instanceof IProject) {
				IProject project = (IProject)resource;
				if (!projects.contains(project)) {
					projects.add(project);
				}
			} else { // not project
				// check for children
				IResourceDelta[] children = delta.getAffectedChildren();
				projects.addAll(findProjectFromDeltas(children));
			}
		}
		return projects;
	}


	@Override
	public String getId() {
		return null;
	}
	
	/**
	 * Anything that is not a structured selection, including null, becomes an empty selection.
	 */
	private static IStructuredSelection getSelection() {
		ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection sel = selService.getSelection(PROJECT_EXPLORER);
		if (!(sel instanceof IStructuredSelection)) {
			return new StructuredSelection();
		}
		return (IStructuredSelection) sel;
	}

	
	@Override
	public Object getService(Class<?> api) {
		return getSite().getService(api);
	}

	@Override
	public Shell getShell() {
		return getSite().getShell();
	}
	
	private void hookContextMenu() {
			// TODO - add a context menu
	}

	private void hookDoubleClickAction() {
	}

	private void makeActions() {
		// TODO - add actions here
	}
	
	private void notifySelection(IStructuredSelection selection) {
		// With no notifier yet, the selection is dropped.
		if (notifier!=null) {
			notifier.notifyEventHappened(AbstractQSLink.EVENT_FLAG_SELECTION, selection);
		}
	}

	private static void removeCProjectDescriptionListener() {
		// The null check lets removal run more than once; the field is cleared either way.
		if (fDescriptionListener != null) {
			CProjectDescriptionManager.getInstance().removeCProjectDescriptionListener(fDescriptionListener);
		}
		fDescriptionListener = null;
	}

	public void removeEventListener(IGenericListener listener) {
		notifier.removeListener(listener);
	}	
	

	public void removeListeners() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The null checks let dispose still remove the other listeners when no workbench or active
		// window is available.
		if (workbench != null) {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null) {
				// unhook selection listener
				ISelectionService selService = window.getSelectionService();
				for (String element : sViewList) {
					selService.removeSelectionListener(element, this);
				}
			}
			
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null) {
			workspace.removeResourceChangeListener(this);
		}
		removeCProjectDescriptionListener();
		// Remove launch listener
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
	}
	

	@Override
	public void resourceChanged(IResourceChangeEvent rce) {
		// Determine if we have any of the correct types of changes
		IResourceDelta delta = rce.getDelta();
		if (delta == null) {
			return;
		}
		int flags = 0;
		int kind = 0;
		// The direct children of the root delta are the projects; their kinds and flags are ORed
		// together.
		IResourceDelta[] kids = delta.getAffectedChildren();
		for (IResourceDelta kid : kids) {
			flags |= kid.getFlags();
			kind |= kid.getKind();
		}
		// Is there a project add/remove
		if ((kind & (IResourceDelta.ADDED|IResourceDelta.REMOVED)) == 0) return;
		if (flags == 0) {
			// A project has been added or removed
			// Provide a selection of those changed
			ArrayList<IProject> projects = findProjectFromDeltas(kids);
			IStructuredSelection selection = new StructuredSelection(projects);
			notifySelection(selection);
		}
	}
	

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Non-structured selections are sent as empty, so listeners always receive an
		// IStructuredSelection.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			notifySelection(ssel);
		} else {
			notifySelection(new StructuredSelection());
		}
		return;
	}
	
	@Override
	public void setFocus() {
		// Nothing
	}

	/**
	 * For each launch, the project name is read from the CDT project attribute of its
	 * configuration. If the configuration or the attribute is missing, or reading fails, that
	 * launch is skipped. The project handle comes from the workspace root by name.
	 */
	private void notifyLaunch(ILaunch[] launches, LaunchChangeType type) {
		for (ILaunch launch: launches) {
			String projectName = null;
			try {
				ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
				if (launchConfiguration != null) {
					projectName = launchConfiguration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String) null);
				}
			} catch (CoreException e) {
				Activator.getDefault().log(e);
			}
			IProject project = null;
			if (projectName != null) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				Activator.getDefault().trace(String.format("Launch %s: %s", type.toString(), projectName));				
			} 
			
			if (project != null) {
				
				// The explorer is opened only when both the show preference and this change type's
				// auto-select preference are on; otherwise it is only looked up.
				ProjectExplorer pe =  getProjectExplorer(showProjectExplorer() && autoSelectProject(type));
				final IProject _project = project;
				final StructuredSelection selection = new StructuredSelection(project);
				// A one-element array lets the lambda report back. syncExec waits for the runnable
				// to finish, so the flag is set before it is read below.
				final boolean[] projectSelected = new boolean[1];
				if (pe != null && autoSelectProject(type)) {
					Display.getDefault().syncExec(() -> {
						// Reselecting the project that is already selected is skipped, and then
						// the bar is not notified either.
						if (Utils.getSelectedProject() != _project) { 
							// Select new project only if different
							projectSelected[0] = true;
							pe.getCommonViewer().setSelection(selection);
						}
					});
				}
				// Update the panel only when the project selection was changed
				if (projectSelected[0]) {
					notifySelection(selection);	
				}
			}

		}
		
	}
	
	private ProjectExplorer getProjectExplorer(boolean showView) {
		IViewPart[] part = new IViewPart[1];
		// syncExec runs the lookup on the UI thread and blocks, so part[0] is filled in before it
		// is checked below.
		Display.getDefault().syncExec(() -> {
			// Get current page so the project explorer can be found and shown
			IWorkbenchPage page = getSite().getPage();
			try {
				if (page != null) {
					part[0] = page.findView(PROJECT_EXPLORER);
					// When asked to show the view and it is not visible, showView opens it or
					// brings it forward.
					if (showView && !page.isPartVisible(part[0])) {
						part[0] = page.showView(PROJECT_EXPLORER);
					}
				}
			} catch (Exception e2) {
				Reporter.log(e2);
			}
		});
		// Null when there is no page, the view is not found, an exception was logged, or the part
		// is not a ProjectExplorer.
		if (part[0] instanceof ProjectExplorer) {
			return (ProjectExplorer)part[0];
		} else {
			return null;
		}
	}

	@Override
	public void launchesRemoved(ILaunch[] launches) {
		notifyLaunch(launches, LaunchChangeType.REMOVED);
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
		notifyLaunch(launches, LaunchChangeType.ADDED);
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
		notifyLaunch(launches, LaunchChangeType.CHANGED);
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {
		notifyLaunch(launches, LaunchChangeType.TERMINATED);
	}
	
	private enum LaunchChangeType {
		ADDED,
		REMOVED,
		CHANGED,
		TERMINATED,
	};
	
	/**
	 * CHANGED has no preference key and falls through to false, so a changed launch never
	 * auto-selects its project.
	 */
	private boolean autoSelectProject(LaunchChangeType type) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		switch (type) {
		case ADDED :
			return store.getBoolean("autoSelPrjOnLaunchAdded");
		case REMOVED :
			return store.getBoolean("autoSelPrjOnLaunchRemoved");
		case TERMINATED :
			return store.getBoolean("autoSelPrjOnLaunchTerminated");
		}
		return false;
	}
	
	/**
	 * In notifyLaunch this one setting is ANDed with the per-type auto-select preference to decide
	 * whether the explorer is opened.
	 */
	private boolean showProjectExplorer() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean("autoShowPrjExplOnLaunchChanged");
	}
}
