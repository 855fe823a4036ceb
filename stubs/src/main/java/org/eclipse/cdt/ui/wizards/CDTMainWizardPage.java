/* Stand-in for Eclipse CDT's CDTMainWizardPage: the main page of the new C/C++ project wizard. Its controls, in the
 * depth-first order (the page's parent counted 0) that callers walk: 4 the project name, 6 "Use default location",
 * 8 the location, 10 a separator, 13 the "Project type" tree (categories and their items), 15 the tool-chain table,
 * which is filled when an item is selected. */
package org.eclipse.cdt.ui.wizards;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CDTMainWizardPage extends WizardPage {
	/**
	 * The project types are a fixed two-category list built into this stub, unlike CDT, which
	 * fills the tree from the project types and templates registered by installed plug-ins; the %s
	 * in an item name becomes C++ or ANSI C, so a C++ wizard shows "Hello World C++ Project".
	 */
	private static final String[][] TYPES = { { "Executable", "Empty Project", "Hello World %s Project" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "Static Library", "Empty Project" } }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Every selected item gets this one fixed tool-chain row, unlike CDT, which lists the tool
	 * chains that support the selected project type.
	 */
	private static final String TOOL_CHAIN = "Stand-in GCC (host)"; //$NON-NLS-1$

	private String initialName;
	private Text nameText;
	private Button useDefaults;
	private Text locationText;
	private Tree types;
	private Table toolChains;

	public CDTMainWizardPage(String pageName) {
		super(pageName);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout());
		Composite nameGroup = group(page, 2, false);
		new Label(nameGroup, SWT.NONE).setText("&Project name:"); //$NON-NLS-1$
		nameText = new Text(nameGroup, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite locationGroup = group(page, 3, false);
		useDefaults = new Button(locationGroup, SWT.CHECK);
		useDefaults.setText("Use &default location"); //$NON-NLS-1$
		useDefaults.setSelection(true);
		useDefaults.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		new Label(locationGroup, SWT.NONE).setText("&Location:"); //$NON-NLS-1$
		locationText = new Text(locationGroup, SWT.BORDER);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(locationGroup, SWT.PUSH);
		browse.setText("B&rowse..."); //$NON-NLS-1$
		new Label(page, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite typeGroup = group(page, 2, true);
		new Label(typeGroup, SWT.NONE).setText("Project type:"); //$NON-NLS-1$
		types = new Tree(typeGroup, SWT.BORDER | SWT.SINGLE);
		types.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(typeGroup, SWT.NONE).setText("Toolchains:"); //$NON-NLS-1$
		toolChains = new Table(typeGroup, SWT.BORDER | SWT.SINGLE);
		toolChains.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		boolean cpp = getWizard() instanceof CDTCommonProjectWizard w && w.isCpp();
		for (String[] type : TYPES) {
			TreeItem category = new TreeItem(types, SWT.NONE);
			category.setText(type[0]);
			for (int i = 1; i < type.length; i++) {
				new TreeItem(category, SWT.NONE).setText(String.format(type[i], cpp ? "C++" : "ANSI C")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		nameText.addModifyListener(e -> validate());
		locationText.addModifyListener(e -> validate());
		useDefaults.addListener(SWT.Selection, e -> validate());
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(locationText.getText());
			String dir = dialog.open();
			if (dir != null) {
				locationText.setText(dir);
			}
		});
		types.addListener(SWT.Selection, e -> {
			toolChains.removeAll();
			if (types.getSelectionCount() > 0 && types.getSelection()[0].getParentItem() != null) {
				new TableItem(toolChains, SWT.NONE).setText(TOOL_CHAIN);
				toolChains.select(0);
			}
			validate();
		});
		if (initialName != null) {
			nameText.setText(initialName);
		}
		validate();
		setControl(page);
	}

	private static Composite group(Composite parent, int columns, boolean grab) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		group.setLayout(layout);
		group.setLayoutData(new GridData(grab ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL));
		return group;
	}

	private void validate() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String name = getProjectName();
		boolean defaults = useDefaults.getSelection();
		locationText.setEnabled(!defaults);
		if (defaults) {
			String path = root.getLocation().append(name).toOSString();
			if (!path.equals(locationText.getText())) {
				locationText.setText(path);
			}
		}
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		String error = null;
		if (name.isEmpty()) {
			// no error before the user typed a name
		} else if (!status.isOK()) {
			error = status.getMessage();
		} else if (root.getProject(name).exists()) {
			error = "A project with that name already exists"; //$NON-NLS-1$
		} else if (locationText.getText().isBlank()) {
			error = "Enter a location"; //$NON-NLS-1$
		}
		setErrorMessage(error);
		setPageComplete(error == null && !name.isEmpty() && getProjectType() != null);
	}

	public void setInitialProjectName(String name) {
		initialName = name;
		if (nameText != null) {
			nameText.setText(name);
		}
	}

	public String getProjectName() {
		return nameText == null ? initialName : nameText.getText().trim();
	}

	/** The location the user chose, or null for the default location in the workspace. */
	public URI getLocationURI() {
		return useDefaults.getSelection() ? null : new File(locationText.getText().trim()).toURI();
	}

	/** The selected category and item of the project-type tree, when a tool chain is selected too; else null. */
	public String[] getProjectType() {
		TreeItem[] selection = types.getSelection();
		if (selection.length == 0 || selection[0].getParentItem() == null || toolChains.getSelectionCount() == 0) {
			return null;
		}
		return new String[] { selection[0].getParentItem().getText(), selection[0].getText() };
	}
}
