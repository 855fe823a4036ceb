/*
 * Runs the XML script import wizard with a script path taken from the entry's script option.
 * INSTALL_HOME and WIZARD_HOME in the path are first replaced from the builtin variable table. The
 * wizard runs only if the resulting file exists; otherwise an error naming the title and path is
 * reported. Vendor, part and whether to hide the target page come straight from entry options,
 * with no preference fallback.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLScriptWizard;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Utils;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Import a project using a XML with script
 */
public class QSImportXMLScript extends AbstractQSLink {
	private static final String HIDE_TARGET_PAGE = "hideTarget";
	private String description;
	private String title;
	private String vendor;
	private String part;
	private boolean hideTargetSelection;
	private String script;

	/**
	 * Built once when the class loads, from the IDE and wizard home paths in portable form with
	 * forward slashes.
	 */
	private final static KeyValuePair[] builtinVars = {
		new KeyValuePair("INSTALL_HOME", Utils.getIDEHome().toPortableString()),
		new KeyValuePair("WIZARD_HOME", Utils.getWizardHome().toPortableString())
	};

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("import_wiz");
		}
		super.init(view, entry, img, EVENT_FLAG_SELECTION);
		title = entry.getLabel();
		description = entry.getTooltip();

		script = entry.getOption("script");
		vendor = entry.getOption("vendor");
		part = entry.getOption("part");
		// A missing option parses as false, so the target page is shown by default.
		hideTargetSelection = Boolean.parseBoolean(entry.getOption(HIDE_TARGET_PAGE));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Do some rudimentary variable substitution
	 * 
	 * @return The file
	 */
	private File getScript()  {
		String scriptLoc = Utils.replaceVariables(script, builtinVars, false);
		return new File(scriptLoc);
	}

	@Override
	public void linkSelected() {
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (getProject() != null) {
			selectionToPass = new StructuredSelection(getProject());
		}
		try {
			File scriptPath = getScript();
			if(scriptPath != null && scriptPath.exists()) {
				ImportXMLScriptWizard wizWiz = new ImportXMLScriptWizard(title, description, vendor, part, null, null,
						hideTargetSelection, scriptPath.toURI().toURL());
				IWorkbench workbench = PlatformUI.getWorkbench();
				wizWiz.init(workbench, selectionToPass);
				runWizard(wizWiz);
			} else {
				// Reporting the absolute path shows where a relative script location was actually
				// resolved.
				Activator.getDefault().reportError(String.format("%1$s: Cannot find script %2$s", title, scriptPath == null ? script : scriptPath.getAbsolutePath()));
			}
		} catch (Exception e) {
			// Failures such as a malformed URL are reported instead of propagating to the caller.
			Activator.getDefault().reportException(e);
		}
	}
}
