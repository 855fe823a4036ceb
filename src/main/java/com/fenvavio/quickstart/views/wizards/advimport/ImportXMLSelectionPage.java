package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.wizards.wizlist.IWizListChangedListener;
import com.fenvavio.quickstart.views.wizards.wizlist.WizList;
import com.fenvavio.quickstart.views.wizards.wizlist.WizListViewer;
import com.fenvavio.utils.dialogs.LPCWizardPage;
import com.fenvavio.utils.gui.SWTUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The first page of the script wizard: the wizards of the wizard list, filtered by nature, or without a list a
 * field for the script file. The chosen script becomes the wizard's script.
 */
public class ImportXMLSelectionPage extends LPCWizardPage implements IImportXMLSelectionPage, IWizListChangedListener {
	private final File wizardHome;
	private final WizList wizList;
	private final String nature;
	private Map<String, Object> data;
	private String chosenDescription;

	/**
	 * @param wizList the wizard list, null for a script file field
	 * @param nature the regular expression the natures of the listed wizards match (null for all)
	 * @param cv the preselected part (may be null)
	 */
	public ImportXMLSelectionPage(String title, String description, File wizardHome, WizList wizList, String nature, ChipVendor cv) {
		super("ImportXMLSelectionPage"); //$NON-NLS-1$
		this.wizardHome = wizardHome;
		this.wizList = wizList;
		this.nature = nature;
		setTitle(title);
		setDescription(description);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite simpleContainer = SWTUtils.createStandardComposite(parent, 1);
		Composite body = createForm(simpleContainer, wizList == null ? "Wizard script" : "Wizards"); //$NON-NLS-1$ //$NON-NLS-2$
		body.setLayout(new TableWrapLayout());
		if (wizList != null) {
			WizListViewer viewer = new WizListViewer(toolkit, body, wizList, nature);
			viewer.addSelectionChangedListener(this);
			viewer.setInput(wizList);
			viewer.expandAll();
		} else {
			TableWrapLayout layout = new TableWrapLayout();
			layout.numColumns = 3;
			body.setLayout(layout);
			toolkit.createLabel(body, "Script:"); //$NON-NLS-1$
			Text script = toolkit.createText(body, "", SWT.BORDER); //$NON-NLS-1$
			script.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			script.addModifyListener(e -> {
				File file = new File(script.getText());
				setScript(file.isFile() ? file : null, null);
			});
			Button browse = toolkit.createButton(body, "Browse...", SWT.PUSH); //$NON-NLS-1$
			browse.addListener(SWT.Selection, e -> {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
				dialog.setFilterPath(wizardHome.getAbsolutePath());
				String chosen = dialog.open();
				if (chosen != null) {
					script.setText(chosen);
				}
			});
		}
		setControl(simpleContainer);
	}

	/**
	 * A wizard of the list is chosen (filename null: none)
	 *
	 * @param filename the list file that names the wizard
	 * @param href the wizard's script, relative to the list file's folder
	 * @param description the wizard's description
	 * @param parentDesc the description of its group
	 */
	@Override
	public void selectionChanged(String filename, String href, String description, String parentDesc) {
		data = null;
		if (filename == null || href == null) {
			setScript(null, null);
		} else {
			File listFile = new File(filename);
			File folder = listFile.getParentFile() == null ? wizardHome : listFile.getParentFile();
			setScript(new File(folder, href), description);
		}
	}

	/**
	 * A wizard that a wizard factory makes is chosen
	 */
	@Override
	public void selectionChanged(Map<String, Object> properties, String description, String error) {
		data = properties;
		chosenDescription = description;
		setErrorMessage(error);
		setPageComplete(properties != null);
	}

	private void setScript(File script, String description) {
		URL url = null;
		try {
			url = script == null ? null : script.toURI().toURL();
		} catch (MalformedURLException e) {
			Activator.getDefault().log(e);
		}
		chosenDescription = description;
		((ImportXMLScriptWizard) getWizard()).setScriptPath(url);
		setPageComplete(url != null);
	}

	/**
	 * @return the properties of a wizard that a wizard factory makes, null for a script
	 */
	public Map<String, Object> getData() {
		return data;
	}

	@Override
	public String getDescription() {
		return chosenDescription != null ? chosenDescription : super.getDescription();
	}
}
