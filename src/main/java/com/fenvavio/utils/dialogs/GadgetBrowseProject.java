/*
 * Offers the given names followed by the workspace's open projects in a selection dialog. The
 * inherited text field and Browse button stay; only browse changes, and it returns the chosen name
 * or null on cancel.
 */
package com.fenvavio.utils.dialogs;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * A labelled text field with a button that chooses one of the given names or an open project of the workspace.
 */
public class GadgetBrowseProject extends GadgetBrowse {
	public GadgetBrowseProject(String name, String label, String tip, String[] values, String value, String init) {
		super(name, label, tip, values, value, init);
	}

	@Override
	protected String browse(String start) {
		// Insertion order keeps the given names first and drops repeats: values a, b with open
		// projects b, c list a, b, c.
		Set<String> names = new LinkedHashSet<String>();
		if (values != null) {
			names.addAll(Arrays.asList(values));
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				names.add(project.getName());
			}
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getText().getShell(), new LabelProvider());
		dialog.setTitle(getLabel());
		dialog.setElements(names.toArray());
		if (start != null) {
			dialog.setInitialSelections(start);
		}
		// Every element is a string, so the cast holds.
		return dialog.open() == Window.OK ? (String) dialog.getFirstResult() : null;
	}
}
