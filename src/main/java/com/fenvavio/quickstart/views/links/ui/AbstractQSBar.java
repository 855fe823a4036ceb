/*
 * Base for quick-start bars. The constructor loads entry sections from a QSEntryDatabase built
 * with this bar, passes them to the subclass's createBar, and keeps the control it returns. Id,
 * service, shell and listener requests are forwarded to the IQSView given at construction.
 */
package com.fenvavio.quickstart.views.links.ui;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.extension.QSEntryDatabase;
import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.general.IGenericListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public abstract class AbstractQSBar implements IQSBar {
	protected List<AbstractQSBarSection> expandBars = new ArrayList<AbstractQSBarSection>();

	protected final IQSView view;
	private final QSEntryDatabase qsDatabase;
	private final boolean isToolbar;
	private final Control control;

	public AbstractQSBar(IQSView view, ScrolledForm comp, boolean singleParent, boolean isToolbar) throws Exception {
		this.view = view;
		this.isToolbar = isToolbar;
    	// view and isToolbar are assigned before this line, so both already hold their values when
    	// this bar is passed to the database.
    	this.qsDatabase = new QSEntryDatabase(this, singleParent);
    	QSEntry[] sections = this.qsDatabase.getQSDatabase();
    	
    	// createBar runs inside this constructor, so a subclass's own field initializers have not
    	// yet run when it executes.
    	this.control = createBar(comp, sections);
    }

	public void addEventListener(IGenericListener listener, Composite container) {
		getView().addEventListener(listener, container);
	}

	protected abstract Control createBar(ScrolledForm parent, QSEntry[] qsDatabase);

	public abstract AbstractQSLink find(String id);

	public Control getControl() {
		return control;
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
}
