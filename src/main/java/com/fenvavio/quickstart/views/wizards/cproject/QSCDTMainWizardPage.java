/*
 * Customizes the CDT new-project main page so that it opens with a project type already chosen
 * and, optionally, finishes by itself. The constructor splits the selection text into a category
 * and an item. createControl lets the base page build its widgets, then uses CompositeModifier to
 * find its text fields, button, tree and table, expands the tree, selects the matching leaf and
 * hides one more control. It then fills in the project name and location. In silent mode the
 * Finish button is located on the enclosing dialog beforehand and is clicked asynchronously
 * whenever the page becomes visible.
 */
package com.fenvavio.quickstart.views.wizards.cproject;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.CompositeModifier;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

@SuppressWarnings("restriction")
public class QSCDTMainWizardPage extends CDTMainWizardPage {
	/**
	 * Inline regex flag put in front of both patterns for the second, case-insensitive pass of
	 * findItem.
	 */
	private static final String IGNORE_CASE = "(?i)"; //$NON-NLS-1$
	/**
	 * Splits "Category@Item" into its two parts; text without the separator yields only an item,
	 * which may then sit under any category.
	 */
	private static final String SELECTION_SEP = "@";
	private static final String PREFIX = "CProjectWizard";
	private final String projectName;
	private Text projectNameText;
	private Button useDefaultButton;
	private Text locationText;
	private Table toolchainTable;
	private final boolean silent;
	private String selectionCategory = null;
	private String selectionItem = null;
	private final URI location;
	Button finishButton;

	public QSCDTMainWizardPage(String selectionName, String projectName,
			URI location, boolean silent) {
		super(CUIPlugin.getResourceString(PREFIX));
		this.projectName = projectName;
		this.location = location;
		this.silent = silent;

		// For example "Executable@Empty Project" gives category "Executable" and item "Empty
		// Project"; text with two separators gives three parts and sets neither field.
		String[] parts = (selectionName == null) ? new String[0] : selectionName.split(SELECTION_SEP);
		if (parts.length == 1) {
			selectionItem = parts[0].trim();
		} else if (parts.length == 2) {
			selectionCategory = parts[0].trim();
			selectionItem = parts[1].trim();
		}
		// Reached only when a selection text was supplied but had too many separators to parse.
		if (selectionItem == null && selectionName != null) {
			Reporter.reportError("Internal", String.format(
					"Internal error: Missing selection item in %s",
					selectionName));
		}
	}

	@Override
	public void createControl(Composite parent) {
		getFinishButton(parent);

		super.createControl(parent);
		// Any failure to adapt the page is reported without stopping creation, so the name and
		// location below are still applied.
		try {
			modifyPage(parent, selectionCategory, selectionItem);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		if (projectName != null) {
			if (projectNameText != null) {
				projectNameText.setText(projectName);
			}
			// Also passed to the base page, so the name takes effect even when the name field was
			// not located.
			setInitialProjectName(projectName);
		}
		if (location != null) {
			String loc = null;
			try {
				// File(URI) throws IllegalArgumentException for a URI that is not an absolute file
				// URI; that case is logged and the default location stays.
				File f = new File(location);
				loc = f.getAbsolutePath();
				// The check box is cleared so that the location typed in below is used.
				if (useDefaultButton != null) {
					useDefaultButton.setSelection(false);
				}
				if (locationText != null) {
					locationText.setText(loc);
				}
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
		}
	}

	private void execFinish() {
		// schedule a call to run() on the same thread as the dispatch loop
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (finishButton != null) {
					CompositeModifier.selectButton(finishButton);
				}
			}
		});
	}

	/**
	 * Recursively expands every level, so leaves deep in the tree are created and visible before
	 * findItem searches them.
	 */
	private void expandItems(TreeItem[] items) {
		if (items == null) {
			return;
		}
		for (TreeItem item : items) {
			item.setExpanded(true);
			expandItems(item.getItems());
		}
	}

	/**
	 * Depth-first search that returns the first leaf whose whole text matches item as a regex. A
	 * branch is searched only when category is null or its text matches category, and this test
	 * applies at every nested branch level. A bad item pattern is only traced, but an exception
	 * from the category match goes up to the caller.
	 */
	private TreeItem findItem(TreeItem[] items, String category, String item) {
		if (item == null || items == null) {
			return null;
		}
		for (TreeItem child : items) {
			if (child.getItemCount() == 0) {
				try {
					if (child.getText().matches(item)) {
						return child;
					}
				} catch (Exception e) {
					// Trace the failed match and carry on with the next item.
					Activator.getDefault().trace(e);
				}
			} else {
				TreeItem found = null;
				// Look for branch relating to item
				if (category == null || child.getText().matches(category)) {
					found = findItem(child.getItems(), category, item);
				}
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void getFinishButton(Composite parent) {
		if (silent) {
			@SuppressWarnings("restriction")
			CompositeModifier modifier = new CompositeModifier(parent
					.getParent().getParent());
			// Asks the modifier to fill in the button whose id and label are those of Finish;
			// modify stores it in the detail's control.
			CompositeModifier.Detail[] wizardDetails = {
						/* 0: */new CompositeModifier.Detail(CompositeModifier.LOCATE, Button.class, 
								IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL),
					};
			try {
				modifier.modify(wizardDetails);
				finishButton = (Button) wizardDetails[0].control;
			} catch (Exception e) {
				Activator.getDefault().reportException(e);
			}
		}
	}

	private void modifyPage(Composite parent, String newSelectionCategory,
			String newSelectionItem) throws Exception {
		CompositeModifier modifier = new CompositeModifier(parent);
		// modify fills in each detail's control. The array positions 0 to 4 are the ones the
		// assignments and checks below read.
		CompositeModifier.Detail[] details = {
				/* 0: */new CompositeModifier.Detail(CompositeModifier.LOCATE, 4),
				/* 1: */new CompositeModifier.Detail(CompositeModifier.LOCATE, 13),
				/* 2: */new CompositeModifier.Detail(CompositeModifier.LOCATE, 6),
				/* 3: */new CompositeModifier.Detail(CompositeModifier.LOCATE, 8),
				/* 4: */new CompositeModifier.Detail(CompositeModifier.LOCATE, 15),
				};
		modifier.modify(details);
		projectNameText = (Text) details[0].control;
		useDefaultButton = (Button) details[2].control;
		locationText = (Text) details[3].control;
		Tree tree = null;
		// The located controls are checked with instanceof; if the tree or table is missing, an
		// exception is thrown and createControl reports it.
		if (details[1].control instanceof Tree) {
			tree = (Tree) details[1].control;
		}
		if (tree == null) {
			throw new Exception(
					"Internal error: unable to locate 'Project Types' Tree control");
		}
		if (details[4].control instanceof Table) {
			toolchainTable = (Table) details[4].control;
		}
		if (toolchainTable == null) {
			throw new Exception(
					"Internal error: unable to locate 'Toolchain' Table control");
		}
		TreeItem[] treeItems = tree.getItems();
		expandItems(treeItems);
		TreeItem treeSelect = findItem(treeItems, newSelectionCategory,
				newSelectionItem);
		if (treeSelect == null) {
			// Try again with matches that ignores case
			treeSelect = findItem(treeItems, (newSelectionCategory == null) ? null : IGNORE_CASE
					+ newSelectionCategory, IGNORE_CASE + newSelectionItem);
		}
		if (treeSelect != null) {
			CompositeModifier.selectItem(tree, treeSelect);
			// This control is hidden only after a leaf has been selected.
			CompositeModifier.Detail[] moreDetails = {
					/* 0: */new CompositeModifier.Detail(CompositeModifier.HIDE, 10),
			};
			modifier.modify(moreDetails);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Fires on every showing in silent mode, not just the first.
		if (visible && silent) {
			execFinish();
		}
	}

}
