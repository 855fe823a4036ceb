/*
 * Supplies a toolbar contribution that draws a row of Quickstart buttons and keeps them in step
 * with the workbench. The constructor builds a QSEntryDatabase around an inner view object.
 * createControl adds a QSCommandBarSection for each matching section that has children, registers
 * selection and resource listeners, and pushes the current Project Explorer selection. Selection
 * changes from the standard views, and resource changes whose top-level children all carry zero
 * flags, all go through the inner view's notifySelection to its registered listeners. dispose
 * removes the listeners and disposes the matching sections.
 */
package com.fenvavio.quickstart.views;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.extension.QSEntryDatabase;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.links.ui.IQSView;
import com.fenvavio.quickstart.views.links.ui.QSCommandBarSection;
import com.fenvavio.utils.general.GenericNotifier;
import com.fenvavio.utils.general.IGenericListener;
import com.fenvavio.utils.general.Utils;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Class used to draw a bar of buttons at the top of the window. This is
 * provided as an alternative to the tree structure of the Quickstart View. It
 * simply draws a button to click on which is the same as selecting a node in
 * the Quickstart View
 * 
 */
public class QuickstartCommandBar extends WorkbenchWindowControlContribution implements ISelectionListener, IResourceChangeListener, IExecutableExtension {
	/**
	 * Part id whose selection sets the buttons' state when the control is first created.
	 */
	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
	private QSEntryDatabase qsDatabase;
	private QuickstartCommandBarView barView;
	/**
	 * Extension id read in setInitializationData. When it is set, only the database section with
	 * the same id gets buttons; when it is null, every section with children does.
	 */
	private String thisId;
	private Shell shell;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		this.thisId = config.getAttribute("id");
	}

	public QuickstartCommandBar() {
		try {
			// The inner view is built first because the database takes it as its view. Any failure
			// is reported rather than thrown, so construction itself never throws.
			this.barView = new QuickstartCommandBarView(this);
			this.qsDatabase = new QSEntryDatabase(this.barView, true);
		} catch (Exception ex) {
			Activator.getDefault().reportException(ex);
		}
	}

	public void addListeners() {
		// Registration runs later on the UI thread. While the workbench is still starting, the
		// runnable reschedules itself every 1000 ms until the active window's selection service
		// can be reached.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (PlatformUI.getWorkbench().isStarting() == false) {
					ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
					for (String element : Utils.getStandardViewList()) {
						selService.addSelectionListener(element, QuickstartCommandBar.this);
					}
					ResourcesPlugin.getWorkspace().addResourceChangeListener(QuickstartCommandBar.this, IResourceChangeEvent.POST_CHANGE);
				} else {
					Display.getDefault().timerExec(1000, this);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.menus.WorkbenchWindowControlContribution#createControl(org
	 * .eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControl(Composite parent) {
		this.shell = parent.getShell();
		addListeners();

		QSEntry[] sections = this.qsDatabase.getQSDatabase();
		String id = getThisId();
		for (QSEntry section : sections) {
			// A section is drawn only if it has children and either no id filter is set or its id
			// matches. For example, a null thisId draws every section that has children.
			if (((id == null) || id.equals(section.getId())) && section.hasChildren()) {
				new QSCommandBarSection(parent, section);
			}
		}
		// Pushes the current Project Explorer selection so the buttons start out matching what is
		// already selected, without waiting for the next selection event.
		this.barView.notifySelection(getSelection());
		// The parent composite itself is returned as the control.
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.menus.WorkbenchWindowControlContribution#dispose()
	 */
	@Override
	public void dispose() {
		removeListeners();
		QSEntry[] sections = this.qsDatabase.getQSDatabase();
		// Picks sections with getId() from the contribution, and clears each disposed entry in the
		// returned array.
		String id = getId();
		for (int i = 0; i < sections.length; i++) {
			if (((id == null) || id.equals(sections[i].getId())) && sections[i].hasChildren()) {
				sections[i].dispose();
				sections[i] = null;
			}
		}
		super.dispose();
	}

	/**
	 * Walks the delta tree depth first. A project delta is collected, while any other resource is
	 * searched through its affected children. The contains check covers projects found in the same
	 * array; lists from deeper levels are appended as returned.
	 */
	private ArrayList<IProject> findProjectFromDeltas(IResourceDelta[] deltas) {
		ArrayList<IProject> projects = new ArrayList<IProject>();
		for (IResourceDelta delta : deltas) {
			IResource resource = delta.getResource();
			if (resource instanceof IProject) {
				IProject project = (IProject) resource;
				if (!projects.contains(project)) {
					projects.add(project);
				}
			}
			else {
				projects.addAll(findProjectFromDeltas(delta.getAffectedChildren()));
			}
		}
		return projects;
	}

	private static IStructuredSelection getSelection() {
		ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection sel = selService.getSelection(PROJECT_EXPLORER);
		// Anything that is not structured, including null, becomes an empty selection, so
		// listeners always receive an IStructuredSelection.
		if (!(sel instanceof IStructuredSelection)) {
			return new StructuredSelection();
		}
		else {
			return (IStructuredSelection) sel;
		}
	}

	/**
	 * @return the shell
	 */
	Shell getShell() {
		return this.shell;
	}

	/**
	 * @return the id
	 */
	public String getThisId() {
		return this.thisId;
	}

	public void removeListeners() {
		// Uses the same standard view ids and workspace listener that addListeners registers.
		ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		for (String element : Utils.getStandardViewList()) {
			selService.removeSelectionListener(element, this);
		}
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent rce) {
		IResourceDelta delta = rce.getDelta();
		if (delta == null) {
			return;
		}
		IResourceDelta[] kids = delta.getAffectedChildren();
		// The flags of every top-level child are ORed together, so the branch runs only when all
		// of them carry zero flags. For example, two children with flags 0 and 0 give 0 and
		// notify, while any child with a nonzero flag skips the update.
		int flags = 0;
		for (IResourceDelta kid : kids) {
			flags |= kid.getFlags();
		}
		if (flags == 0) {
			// whole project changed
			ArrayList<IProject> projects = findProjectFromDeltas(kids);
			// The affected projects are sent as a built selection, so the buttons refresh as if
			// those projects had been selected.
			IStructuredSelection selection = new StructuredSelection(projects);
			this.barView.notifySelection(selection);
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			this.barView.notifySelection(ssel);
		}
		else {
			// Selections that are not structured reset the buttons' state with an empty selection.
			this.barView.notifySelection(new StructuredSelection());
		}
	}

	/**
	 * Adapter handed to the database. It reports itself as a toolbar with no id or services, and
	 * forwards the shell captured in createControl, which is null before that call.
	 */
	static class QuickstartCommandBarView implements IQSView, IQSBar {
		QuickstartCommandBar qscb;
		private GenericNotifier notifier;

		public QuickstartCommandBarView(QuickstartCommandBar qscb) {
			this.qscb = qscb;
		}

		public void addEventListener(IGenericListener listener, Composite container) {
			// The notifier is created once, tied to the container of the first listener;
			// containers passed with later listeners are not used.
			if (this.notifier == null) {
				this.notifier = new GenericNotifier(container);
			}
			this.notifier.addListener(listener);
		}

		public String getId() {
			return null;
		}

		public Object getService(Class<?> api) {
			return null;
		}

		public Shell getShell() {
			return this.qscb.getShell();
		}

		public boolean isToolbar() {
			return true;
		}

		void notifySelection(IStructuredSelection selection) {
			// Selections that arrive before any listener has registered are dropped.
			if (this.notifier != null) {
				this.notifier.notifyEventHappened(AbstractQSLink.EVENT_FLAG_SELECTION, selection);
			}
		}
	}

}
