/*
 * Builds a command bar in a plain Composite. The constructor loads sections from a QSEntryDatabase
 * built with this bar, then creates one QSCommandBarSection for each matching section that has
 * children. Id, service, shell and listener calls are forwarded to the IQSView. Unlike
 * AbstractQSBar, it keeps no reference to the created control.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.extension.QSEntryDatabase;
import com.fenvavio.utils.general.IGenericListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QSCommandBar implements IQSBar {
	private final IQSView view;
	private final QSEntryDatabase qsDatabase;
	private final boolean isToolbar;

	public QSCommandBar(IQSView view, Composite comp, boolean singleParent, boolean isToolbar) throws Exception {
		this.view = view;
		this.isToolbar = isToolbar;
    	this.qsDatabase = new QSEntryDatabase(this, singleParent);
    	QSEntry[] sections = this.qsDatabase.getQSDatabase();

    	// The returned value is not stored, since createBar returns the parent it was given.
    	createBar(comp, sections);
    }
	
	protected Control createBar(Composite parent, QSEntry[] qsDatabase) {

		// A null id turns off filtering, so every section with children is built. With id "a" and
		// sections "a" and "b", only "a" is built.
		String id = getId();
		for(QSEntry section : qsDatabase) {
			// skip sections whose id doesn't match the id passed in
			if(id != null && !id.equals(section.getId())) {
				continue;
			}

			// A section without children creates nothing.
			if(section.hasChildren()) {
				// The new section is not kept; it is constructed with parent as its parent.
				new QSCommandBarSection(parent, section);
			}
		}
		return parent;
	}
	
	public String getId() {
		return getView().getId();
	}
	
	@Override
	public Object getService(Class<?> api) {
		return getView().getService(api);
	}
	
	@Override
	public Shell getShell() {
		return getView().getShell();
	}
	
	private IQSView getView() {
		return view;
	}
	
	@Override
	public boolean isToolbar() {
		return isToolbar;
	}
	
	@Override
	public void addEventListener(IGenericListener listener, Composite container) {
		getView().addEventListener(listener, container);
	}
}
