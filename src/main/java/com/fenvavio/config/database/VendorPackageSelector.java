/*
 * Shows the parts of one part database as a two-level tree: vendor name strings at the top, with
 * the ChipVendor objects of each vendor beneath. The content provider reads the database's part
 * list again on every call and ignores the viewer input, so the empty input set in the constructor
 * only starts the first fill. Listeners added through addTargetChangedListener hear only picks of
 * parts, never of vendor rows, and setTargetFilter narrows both levels to parts whose name matches
 * a pattern.
 */
package com.fenvavio.config.database;

import com.fenvavio.config.database.partssupport.AbstractChipConfigurationDatabase;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The parts of a part database, under their vendors; the listeners hear the part the user chooses.
 */
public class VendorPackageSelector extends TreeViewer {
	private final AbstractChipConfigurationDatabase dataBase;

	public VendorPackageSelector(Composite parent, AbstractChipConfigurationDatabase dataBase) {
		super(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		this.dataBase = dataBase;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 150;
		getTree().setLayoutData(gd);
		setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// distinct keeps the first-seen order, so vendors appear in the order their first
				// part has in the database.
				return dataBase.getChipVendors().stream().map(ChipVendor::getVendor).distinct().toArray();
			}

			@Override
			public Object[] getChildren(Object vendor) {
				// Vendors are matched by exact, case-sensitive equality here, unlike the
				// case-blind lookup of the database.
				return vendor instanceof String ? dataBase.getChipVendors().stream().filter(cv -> cv.getVendor().equals(vendor)).toArray()
						: new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				// Lets the tree find a part's vendor row, which setSelection needs to reveal and
				// expand a part.
				return element instanceof ChipVendor cv ? cv.getVendor() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Each vendor row has children, because vendors are only ever taken from existing
				// parts.
				return element instanceof String;
			}
		});
		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ChipVendor cv ? cv.getChip() : element.toString();
			}
		});
		setInput(new Object[0]);
	}

	public AbstractChipConfigurationDatabase getDataBase() {
		return dataBase;
	}

	/**
	 * The listener hears each part the user chooses
	 */
	public void addTargetChangedListener(IVendorPackageListener listener) {
		addSelectionChangedListener(e -> {
			Object chosen = ((IStructuredSelection) e.getSelection()).getFirstElement();
			// Picking a vendor row, or clearing the selection, makes the first element a String or
			// null, so no listener is called.
			if (chosen instanceof ChipVendor cv) {
				listener.selectionChanged(cv);
			}
		});
	}

	/**
	 * Choose and show the part
	 */
	public void setSelection(ChipVendor chip) {
		setSelection(new StructuredSelection(chip), true);
	}

	/**
	 * Show only the parts whose name has a match of the regular expression (case aside); null shows every part
	 */
	public void setTargetFilter(String filter) {
		// An empty filter is treated like null and shows every part again.
		if (filter == null || filter.isEmpty()) {
			resetFilters();
			return;
		}
		// An invalid regular expression throws here, before any filter is set, leaving the current
		// filter in place.
		Pattern pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
		setFilters(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parent, Object element) {
				if (element instanceof ChipVendor cv) {
					return pattern.matcher(cv.getChip()).find();
				}
				// A vendor row stays visible while any of its parts matches; with filter "c12", a
				// vendor with a part "abc123" is kept and one with only "xyz9" is hidden.
				return dataBase.getChipVendors().stream().anyMatch(cv -> cv.getVendor().equals(element) && pattern.matcher(cv.getChip()).find());
			}
		});
		// Expands every vendor so the remaining parts are visible at once.
		expandAll();
	}
}
