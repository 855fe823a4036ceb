/*
 * Extends the platform file system import page. After the superclass builds its controls,
 * CompositeModifier locates the source tree and the container text field and hides others, at
 * positions that depend on whether a container page precedes this one. A given root becomes the
 * source directory, and the first top-level tree item is checked and selected before the import
 * types are applied. When SILENT is set, the page also finds the Finish button, answers overwrite
 * prompts with ALL and presses Finish once shown.
 */
package com.fenvavio.quickstart.views.wizards.files;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.gui.CompositeModifier;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1;

/**
 * File system import page that checks and selects the first top level element
 * of the source tree and can preset the source directory, the import types and
 * the target container.
 */
public class QSWizardFileSystemResourceImportPage1 extends
		WizardFileSystemResourceImportPage1
{
	/**
	 * Static, so it applies to every instance; while false, createControl, queryOverwrite and
	 * setVisible act as the superclass does.
	 */
	private static boolean		SILENT				= false;

	/**
	 * Copied into selectedTypes in createControl, so setImportTypes must be called before the
	 * control is created.
	 */
	private String[] importedTypes = null;
	private Text containerNameField;
	private Tree selectionTree;
	private final File root;
	private final boolean containerPageShown;
	
	Button finishButton;

	public QSWizardFileSystemResourceImportPage1(final IWorkbench workbench,
			final IStructuredSelection selection, final File root,
			final boolean containerPageShown)
	{
		super(selection);
		this.root = root;
		this.containerPageShown = containerPageShown;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.
	 * widgets.Composite)
	 */
	@Override
	public void createControl(final Composite parent)
	{
		// If silent, get the finish button
		getFinishButton(parent);
		
		super.createControl(parent);
		CompositeModifier mod = new CompositeModifier(parent);
		
		// Locate the tree and the container text field among the page's controls
		CompositeModifier.Detail[] details;
		if (containerPageShown)
		{
			// Entries 0 and 2 are read back below as the tree and the container field, so their
			// place in both arrays must be kept.
			details = new CompositeModifier.Detail[] {
				new CompositeModifier.Detail(CompositeModifier.LOCATE, 12),
				new CompositeModifier.Detail(CompositeModifier.HIDE, 18),
				new CompositeModifier.Detail(CompositeModifier.LOCATE, 20)};
		}
		else
		{
			details = new CompositeModifier.Detail[] {
				new CompositeModifier.Detail(CompositeModifier.LOCATE, 7),
				new CompositeModifier.Detail(CompositeModifier.HIDE, 13),
				new CompositeModifier.Detail(CompositeModifier.LOCATE, 15),
				new CompositeModifier.Detail(CompositeModifier.HIDE, 17)};
		}
		
		// A failure is reported but not rethrown, so the page still opens; the instanceof checks
		// then leave the fields null and selectTreeItem and setContainer do nothing.
		try
		{
			mod.modify(details);
		}
		catch (Exception e)
		{
			Activator.getDefault().reportException(e);
		}
		
		Control tree = details[0].control;
		if (tree instanceof Tree)
			selectionTree = (Tree)tree;
		
		Control container = details[2].control;
		if (container instanceof Text)
			containerNameField = (Text)container;
		
		if (importedTypes != null)
		{
			selectedTypes = new ArrayList<>(importedTypes.length);
			for (String importedType: importedTypes)
			{
				selectedTypes.add(importedType);
			}
		}
		else
		{
			selectedTypes = null;
		}

		// Set the directory
		if (root != null)
		{
			setSourceName(root.getAbsolutePath());
			selectTreeItem();
		}
	}
	
	private void execFinish()
	{
		// Posted with asyncExec so the button is pressed after setVisible has returned, not during
		// the visibility change.
		getShell().getDisplay().asyncExec(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (finishButton != null)
						CompositeModifier.selectButton(finishButton);
				}
			});
	}
	
	/**
	 * Expands each item depth-first by recursion; a null array ends that branch.
	 */
	private void expandItems(TreeItem[] items)
	{
		if (items == null)
			return;
		
		for (TreeItem item: items)
		{
			item.setExpanded(true);
			expandItems(item.getItems());
		}
	}
	
	private void getFinishButton(final Composite parent)
	{
		if (SILENT)
		{
			// Searches from two levels above the page's parent for a Button matching FINISH_ID and
			// FINISH_LABEL; on failure finishButton stays null and execFinish does nothing.
			CompositeModifier modifier = new CompositeModifier(parent.getParent().getParent());
			CompositeModifier.Detail[] wizardDetails =
				new CompositeModifier.Detail[] {
					new CompositeModifier.Detail(CompositeModifier.LOCATE, Button.class, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL)};
			try
			{
				modifier.modify(wizardDetails);
				finishButton = (Button)wizardDetails[0].control;
			}
			catch (Exception e)
			{
				Activator.getDefault().reportException(e);
			}	
		}
	}
	
	@Override
	protected void handleSourceBrowseButtonPressed()
	{
		super.handleSourceBrowseButtonPressed();
		selectTreeItem();
	}
	
	@Override
	public String queryOverwrite(String pathString)
	{
		// Silent mode answers every overwrite prompt with ALL, so no dialog interrupts the import.
		if (SILENT)
			return WizardFileSystemResourceImportPage1.ALL;
		return super.queryOverwrite(pathString);
	}
	
	private void selectTreeItem()
	{
		// Acts only once the tree is found and a source directory is set; the types are applied
		// after the first item is checked.
		if (selectionTree != null && !sourceNameField.getText().isBlank())
		{
			TreeItem[] items = selectionTree.getItems();
			if (items.length > 0)
			{
				CompositeModifier.checkItem(selectionTree, items[0]);
				CompositeModifier.selectItem(selectionTree, items[0]);
				setupSelectionsBasedOnSelectedTypes();
			}
		}
	}

	public void setContainer(IPath container)
	{
		// Ignored when the field was not found or not yet built; "/demo/src" is shown as
		// "demo/src".
		if (containerNameField != null)
			containerNameField.setText(container.makeRelative().toString());
	}
	
	public void setImportTypes(String[] types)
	{
		importedTypes = types;
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		// Runs on both show and hide; selectTreeItem checks for itself whether there is anything
		// to select.
		selectTreeItem();
		if (visible && SILENT)
			execFinish();
	}
}
