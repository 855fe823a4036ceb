/*
 * A wizard page that asks for the workspace container to import into. It shows a text field,
 * prefilled with "/" plus the project name, and a browse button that opens the workbench container
 * selection dialog. The page is complete only when the path in the field names an existing
 * resource under the project's parent. Completeness is rechecked each time the page is shown and
 * after each browse. When a browse picks an existing container, its path is pushed to the next
 * page if that page is a QSWizardFileSystemResourceImportPage1, so both pages target the same
 * place.
 */
package com.fenvavio.quickstart.views.wizards.files;

import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class QSContainerSelectionPage extends WizardPage
{
	private static final String MESSAGE = Messages.getString("QSContainerSelectionPage.0"); //$NON-NLS-1$
	/**
	 * May be null; then the field starts empty and containerExists always returns false, so the
	 * page cannot complete.
	 */
	private final IProject project;

	/**
	 * Created in createControl; containerExists, handleBrowseButton and setVisible read it, so
	 * they must not run before the control exists.
	 */
	private Text projectDirectory;
	private Button browseProjectButton;

	public QSContainerSelectionPage(final IProject project)
	{
		super("QSContainerSelectionPage"); //$NON-NLS-1$
		this.project = project;
		setTitle(Messages.getString("QSContainerSelectionPage.1")); //$NON-NLS-1$
		setDescription(Messages.getString("QSContainerSelectionPage.2")); //$NON-NLS-1$
	}
	
	private boolean containerExists()
	{
		String dir = projectDirectory.getText();
		
		// The text is resolved against the project's parent, which for a project is the workspace
		// root, so "/demo/src" passes only if project demo holds src. Blank text gives false.
		if (dir.trim().length() > 0)
		{
			IPath path = new Path(dir);
			
			if (project != null && path != null)
				return project.getParent().exists(path);
		}
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createControl(final Composite parent)
	{
		// Three columns hold the label, text field and button on one row, which is why the message
		// label spans 3.
		Composite composite = SWTUtils.createStandardComposite(parent, 3);

		Label message = new Label(composite, SWT.NONE);
		message.setText(Utils.wrapText(MESSAGE, 80));
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		message.setLayoutData(gd);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("QSContainerSelectionPage.3")); //$NON-NLS-1$
		label.setVisible(true);

		projectDirectory = new Text(composite, SWT.BORDER);
		projectDirectory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		browseProjectButton = new Button(composite, SWT.PUSH);
		browseProjectButton.setText(Messages.getString("QSContainerSelectionPage.4")); //$NON-NLS-1$
		setButtonLayoutData(browseProjectButton);
		browseProjectButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				handleBrowseButton();
			}
		});

		setControl(composite);
		// Written after setControl as an absolute workspace path, e.g. project demo gives "/demo",
		// which the String overload of queryForContainer resolves back to the project.
		if (project != null)
			projectDirectory.setText("/" + project.getName()); //$NON-NLS-1$
	}

	protected void handleBrowseButton()
	{
		IPath container = queryForContainer(
			projectDirectory.getText(),
			IDEWorkbenchMessages.WizardImportPage_selectFolderLabel,
			IDEWorkbenchMessages.WizardImportPage_selectFolderTitle);
		if (container != null)
		{
			// The field shows the path with the platform's separators, and completeness is
			// recomputed from it rather than assumed from the dialog.
			String path = container.toOSString();
			projectDirectory.setText(path);
			
			boolean exists = containerExists();
			setPageComplete(exists);
			
			if (exists)
			{
				// The next page gets the IPath from the dialog, only when it exists; otherwise its
				// target stays as it was.
				IWizardPage page = getNextPage();
				
				if (page instanceof QSWizardFileSystemResourceImportPage1)
					((QSWizardFileSystemResourceImportPage1)page).setContainer(container);
			}
		}
	}
	
	/**
	 * Answer a location chosen by the user. The location is a container in the
	 * workspace.
	 */
	protected IPath queryForContainer(final IContainer initialSelection, final String msg, final String title)
	{
		// The true argument lets the user type a container name that need not exist yet, which is
		// why the caller checks existence afterwards.
		ContainerSelectionDialog dialog =
			new ContainerSelectionDialog(
				getControl().getShell(),
				initialSelection,
				true,
				msg);
		if (title != null)
		{
			dialog.setTitle(title);
		}
		dialog.showClosedProjects(false);
		dialog.open();
		Object[] result = dialog.getResult();
		// A cancelled dialog or anything other than exactly one result yields null, leaving the
		// caller's field unchanged.
		if (result != null && result.length == 1)
		{
			return (IPath) result[0];
		}
		
		return null;
	}

	/*
	 * Get input from the user to find the container
	 */
	@SuppressWarnings("deprecation")
	private IPath queryForContainer(final String initial, final String msg, final String title)
	{
		// Allow the user to choose a project container
		if (initial == null || initial.trim().length() == 0)
		{
			return queryForContainer(project, msg, title);
		}
		// Trimmed and made relative, so "/demo" and "demo" both equal project name demo and open
		// the dialog on the project itself.
		IPath path = new Path(initial.trim()).makeRelative();
		if (project.getName().equals(path.toString()))
		{
			return queryForContainer(project, msg, title);
		}
		// One segment such as "other" is taken as a workspace project of that name; more, such as
		// "demo/src", as a folder under the project's parent. Neither has to exist.
		IContainer container = (path.segmentCount() == 1) ? project.getWorkspace().getRoot().getProject(path.segment(0))
				: project.getParent().getFolder(path);
		return queryForContainer(container, msg, title);
	}
	
	@Override
	public void setVisible(final boolean visible)
	{
		super.setVisible(visible);
		
		if (visible)
		{
			// Refreshed each time the page becomes visible, in addition to after each browse.
			boolean exists = containerExists();
			setPageComplete(exists);
		}
	}

}
