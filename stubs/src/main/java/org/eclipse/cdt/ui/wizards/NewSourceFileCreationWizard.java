/* Stand-in for Eclipse CDT's NewSourceFileCreationWizard: creates a C/C++ source file in the selected project or
 * folder (its "src" folder when it has one). */
package org.eclipse.cdt.ui.wizards;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewSourceFileCreationWizard extends Wizard implements INewWizard {
	private final String kind;
	private final String extension;
	private IContainer container;
	private Text folderText;
	private Text nameText;

	public NewSourceFileCreationWizard() {
		this("Source", ".c"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	NewSourceFileCreationWizard(String kind, String extension) {
		this.kind = kind;
		this.extension = extension;
		setWindowTitle("New " + kind + " File"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IResource resource = selection == null ? null : Adapters.adapt(selection.getFirstElement(), IResource.class);
		container = resource instanceof IContainer c ? c : resource == null ? null : resource.getParent();
		if (container instanceof IProject project && project.getFolder("src").exists()) { //$NON-NLS-1$
			container = project.getFolder("src"); //$NON-NLS-1$
		}
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("NewFile") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				setTitle(kind + " File"); //$NON-NLS-1$
				setDescription("Create a new " + kind.toLowerCase() + " file."); //$NON-NLS-1$ //$NON-NLS-2$
				Composite page = new Composite(parent, SWT.NONE);
				page.setLayout(new GridLayout(2, false));
				new Label(page, SWT.NONE).setText("Source fol&der:"); //$NON-NLS-1$
				folderText = new Text(page, SWT.BORDER);
				folderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				folderText.setText(container == null ? "" : container.getFullPath().toString()); //$NON-NLS-1$
				new Label(page, SWT.NONE).setText(kind + " fil&e:"); //$NON-NLS-1$
				nameText = new Text(page, SWT.BORDER);
				nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				folderText.addModifyListener(e -> validate(this));
				nameText.addModifyListener(e -> validate(this));
				validate(this);
				setControl(page);
			}
		});
	}

	private void validate(WizardPage page) {
		String error = null;
		if (!(getFolder() instanceof IContainer folder && folder.exists())) {
			error = "The source folder does not exist"; //$NON-NLS-1$
		} else if (nameText.getText().isBlank()) {
			page.setMessage("Enter a file name"); //$NON-NLS-1$
		} else if (!ResourcesPlugin.getWorkspace().validateName(getFileName(), IResource.FILE).isOK()) {
			error = ResourcesPlugin.getWorkspace().validateName(getFileName(), IResource.FILE).getMessage();
		} else if (folder.getFile(IPath.fromOSString(getFileName())).exists()) {
			error = "The file already exists"; //$NON-NLS-1$
		}
		page.setErrorMessage(error);
		page.setPageComplete(error == null && !nameText.getText().isBlank());
	}

	private IContainer getFolder() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath path = IPath.fromPortableString(folderText.getText().trim());
		return path.segmentCount() == 0 ? null : path.segmentCount() == 1 ? root.getProject(path.segment(0)) : root.getFolder(path);
	}

	/** The file name typed, with the default extension when it has none. */
	private String getFileName() {
		String name = nameText.getText().trim();
		return name.contains(".") ? name : name + extension; //$NON-NLS-1$
	}

	/** The new file's text. */
	protected String getContents(String fileName) {
		// The text here is fixed, a block comment naming the file; CDT's wizard builds it from the
		// code template chosen on its page instead.
		return "/*\n * " + fileName + "\n */\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean performFinish() {
		IFile file = getFolder().getFile(IPath.fromOSString(getFileName()));
		try {
			file.create(new ByteArrayInputStream(getContents(file.getName()).getBytes(StandardCharsets.UTF_8)), true, null);
		} catch (CoreException e) {
			getContainer().getCurrentPage().setDescription(e.getMessage());
			return false;
		}
		// This stub only creates the file and returns, whereas CDT's wizard also opens the new
		// file in an editor after finishing.
		return true;
	}
}
