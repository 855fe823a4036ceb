/*
 * Shows the QuickStart preferences as checkboxes bound to the plugin's preference store. Two
 * general options sit directly on the page, and four launch-related project options are grouped
 * under a titled frame.
 */
package com.fenvavio.quickstart.prefs;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * QuickStart specific preferences page
 * 
 */
public class PrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * GRID style lets the page lay out the field editors in columns, and setting the store here
     * means every editor loads and saves through the plugin's store.
     */
    public PrefPage() {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }
    
	@Override
    protected void createFieldEditors() {
		addField(new BooleanFieldEditor(IPrefConstants.AUTO_BROWSE_WEB_FLAG, Messages.getString("PrefPage.1"), //$NON-NLS-1$
				getFieldEditorParent()));
		addField(new BooleanFieldEditor(IPrefConstants.WIZARD_TEMPLATE_SUPORT, Messages.getString("PrefPage.2"), //$NON-NLS-1$
				getFieldEditorParent()));
		
		// The four launch options go into an inner composite of a titled group rather than the
		// page's own field-editor parent, which keeps them visually grouped.
		Composite rootComposite = SWTUtils.createStandardComposite(getFieldEditorParent(), 1);
		Composite groupComposite1 = SWTUtils.createStandardGroup(rootComposite, Messages.getString("PrefPage.3"), 1); //$NON-NLS-1$
		Composite groupComposite2 = SWTUtils.createStandardComposite(groupComposite1, 1);
		
		addField(new BooleanFieldEditor(IPrefConstants.AUTO_SHOW_PRJ_EXP_ON_LAUNCH_CHANGED, 
				Messages.getString("PrefPage.4"), groupComposite2)); //$NON-NLS-1$
		addField(new BooleanFieldEditor(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_ADDED, 
				Messages.getString("PrefPage.5"), groupComposite2)); //$NON-NLS-1$
		addField(new BooleanFieldEditor(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_REMOVED, 
				Messages.getString("PrefPage.6"), groupComposite2)); //$NON-NLS-1$
		addField(new BooleanFieldEditor(IPrefConstants.AUTO_SEL_PRJ_ON_LAUNCH_TERMINATED, 
				Messages.getString("PrefPage.7"), groupComposite2)); //$NON-NLS-1$
		
	}

	/**
	 * Required by the workbench page interface; the page needs no workbench state.
	 */
	public void init(IWorkbench workbench) {
		// Nothing to initialise
	}
}
