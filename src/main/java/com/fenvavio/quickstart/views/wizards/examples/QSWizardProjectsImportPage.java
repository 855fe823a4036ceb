/*
 * Extends the platform's internal projects import page and reshapes its controls after the
 * superclass builds them, addressing them by position through CompositeModifier. Depending on the
 * import type, it hides the import-type composite or disables the directory or archive group. It
 * always hides the working-set composite and the search-nested control. It then keeps the radio
 * buttons and path fields found at those positions. setArchiveFile and setDirectory use them to
 * fill a path and flip the radios, call the superclass's private radio handler by reflection, and
 * refresh the project list. getCreatedProjects reads a private superclass field reflectively.
 */
package com.fenvavio.quickstart.views.wizards.examples;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.CRTVersion;
import com.fenvavio.utils.gui.CompositeModifier;
import com.fenvavio.utils.gui.CompositeModifier.Detail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;

@SuppressWarnings("restriction")
public class QSWizardProjectsImportPage extends WizardProjectsImportPage {
	// may need to be adjusted in the future if org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage changes
	private static final int INDEX_EXAMPLES_BASE = 13;
	private static final int INDEX_BASE = 0;
	private static final int INDEX_IMPORT_TYPE_COMP = INDEX_BASE + 2;
	/**
	 * Positions are offsets from a base: 0 normally, 13 in example mode. The working-set position
	 * moves by one when CRTVersion.isKepler() is true. For example, a non-Kepler example page uses
	 * 13+22=35, and a normal Kepler page uses 23.
	 */
	private static final int INDEX_WORKINGSET_COMP = INDEX_BASE + 22 + (CRTVersion.isKepler() ? 1 : 0);
	private static final int INDEX_DIRECTORY_TEXT = INDEX_BASE + 4;
	private static final int INDEX_ARCHIVE_TEXT = INDEX_BASE + 7;
	private static final int INDEX_SEARCH_NESTED = INDEX_BASE + 17;
	
	private Text archiveText;
	private Text directoryPathField;
	private Combo archiveCombo;
	private Combo directoryPathCombo;
	private Button projectFromDirectoryRadio;
	private Button projectFromArchiveRadio;
	
	private final int importType;
	
	public QSWizardProjectsImportPage(String title, int importType) {
		this.importType = importType;
		if (title != null)
			setTitle(title);
	}
	
	/**
	 * Looks up a no-argument method declared on WizardProjectsImportPage by name, lifts access
	 * checks, and invokes it on this page. Any failure is only traced, so callers carry on.
	 */
	private void invokeMethod(String methodName) {
		try {
			Method m = WizardProjectsImportPage.class.getDeclaredMethod(methodName);
			m.setAccessible(true);
			m.invoke(this);
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		// Must run first so the controls that the positions refer to exist.
		super.createControl(parent);
		int base = INDEX_BASE;
		int importTypeMod = CompositeModifier.LOCATE;
		int dirGroupMod = CompositeModifier.LOCATE;
		int archiveGroupMod = CompositeModifier.LOCATE;
		CompositeModifier mod = new CompositeModifier(parent);
		switch (importType) {
		case QSExternalProjectImportWizard.IMPORT_EXAMPLES:
			base = INDEX_EXAMPLES_BASE;
			importTypeMod = CompositeModifier.HIDE;
			break;
		case QSExternalProjectImportWizard.IMPORT_ZIPS:
			dirGroupMod = CompositeModifier.DISABLE;
			break;
		case QSExternalProjectImportWizard.IMPORT_PROJECTS:
			archiveGroupMod = CompositeModifier.DISABLE;
			break;
		}
		// Each group uses three consecutive positions: the one before the field, the field, and
		// the one after. The reads below depend on this order: [1] directory radio, [2] directory
		// field, [4] archive radio, [5] archive field. With base 13, the archive field is at 20.
		Detail details[] = {
				new Detail(importTypeMod, base + INDEX_IMPORT_TYPE_COMP),
				new Detail(dirGroupMod, base + INDEX_DIRECTORY_TEXT - 1),
				new Detail(dirGroupMod, base + INDEX_DIRECTORY_TEXT),
				new Detail(dirGroupMod, base + INDEX_DIRECTORY_TEXT + 1),
				new Detail(archiveGroupMod, base + INDEX_ARCHIVE_TEXT - 1),
				new Detail(archiveGroupMod, base + INDEX_ARCHIVE_TEXT),
				new Detail(archiveGroupMod, base + INDEX_ARCHIVE_TEXT + 1),
				new Detail(CompositeModifier.HIDE, base + INDEX_WORKINGSET_COMP),
				new Detail(CompositeModifier.HIDE, base + INDEX_SEARCH_NESTED),
		};	
		// A failure here is only reported, and the lookups below then go on with whatever controls
		// were found.
		try {
			mod.modify(details);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		
		try {
			// now get the fields we need to update
			Detail detail = details[4];
			Control control = detail.control;
			if (control instanceof Button) {
				projectFromArchiveRadio = (Button)control;
			}
			if (projectFromArchiveRadio == null) 
				throw new Exception(String.format("projectFromArchiveRadio not found at index %d", detail.index)); //$NON-NLS-1$
			
			detail = details[5];
			control = detail.control;
			if (control instanceof Text) {
				archiveText = (Text)control;
			}
			if (control instanceof Combo) {
				archiveCombo = (Combo)control;
			}
			// The path field may be a Text or a Combo, so either is accepted.
			if (archiveText == null && archiveCombo == null) 
				throw new Exception(String.format("archive field not found at index %d", detail.index)); //$NON-NLS-1$
			
			detail = details[2];
			control = detail.control;
			if (control instanceof Text) {
				directoryPathField = (Text)control;
			}
			if (control instanceof Combo) {
				directoryPathCombo = (Combo)control;
			}
			if (directoryPathField == null && directoryPathCombo == null) 
				throw new Exception(String.format("directoryPath field not found at index %d", detail.index)); //$NON-NLS-1$
			
			detail = details[1];
			control = detail.control;
			if (control instanceof Button) {
				projectFromDirectoryRadio = (Button)control;
			}
			if (projectFromDirectoryRadio == null) 
				throw new Exception(String.format("projectFromDirectoryRadio not found at index %d", detail.index)); //$NON-NLS-1$
		} catch (Exception e) {
			// Fields set before the failing lookup keep their values and later ones stay null. The
			// setters skip null widgets.
			Activator.getDefault().reportError(String.format("Internal error: CompositeModifier on %s failed:\n %s", parent.getClass().getSimpleName(), e.getMessage())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Prefers the Text field over the Combo. If neither was found, only the radios and the project
	 * list are updated.
	 */
	public void setArchiveFile(String archiveFile) {
		if (archiveText != null) {
			archiveText.setText(archiveFile);
		} else if (archiveCombo != null) {
			archiveCombo.setText(archiveFile);
		}
		setIsArchiveType(true);
		updateProjectsList(archiveFile);
	}

	public void setDirectory(String directory) {
		if (directoryPathField != null) {
			directoryPathField.setText(directory);
		} else if (directoryPathCombo != null) {
			directoryPathCombo.setText(directory);
		}
		setIsArchiveType(false);
		updateProjectsList(directory);
	}

	/**
	 * Sets the two radios opposite to each other. SWT setSelection fires no selection event, so
	 * the superclass's private handler for the chosen radio is invoked by name to apply the
	 * switch.
	 */
	private void setIsArchiveType(boolean isArchive) {
		if (projectFromArchiveRadio != null) {
			projectFromArchiveRadio.setSelection(isArchive);
		}
		if (projectFromDirectoryRadio != null) {
			projectFromDirectoryRadio.setSelection(!isArchive);
		}
		if (isArchive)
			invokeMethod("archiveRadioSelected"); //$NON-NLS-1$
		else
			invokeMethod("directoryRadioSelected"); //$NON-NLS-1$
		
	}
	
	@SuppressWarnings("rawtypes")	
	public List getCreatedProjects() {
		try {
			// Returns null when the field is absent, holds something other than a List, or cannot
			// be read. Reflection errors are logged.
			Field field = WizardProjectsImportPage.class.getDeclaredField("createdProjects"); //$NON-NLS-1$
			if (field == null) return null;
			field.setAccessible(true);
			Object object = field.get(QSWizardProjectsImportPage.this);
			if (!(object instanceof List)) return null;
			return (List)object;
		} catch (Exception e) {
			Activator.getDefault().log(e);
		}
		return null;
	}
}
