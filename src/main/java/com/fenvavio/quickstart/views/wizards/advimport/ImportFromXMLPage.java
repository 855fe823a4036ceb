package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.cdt.ui.newui.UIMessages;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for importing a template XML file. It asks the user to select a XML
 * file that contains the project and files to import
 */
public class ImportFromXMLPage extends WizardPage {

	private static final String MESSAGE = "Files will be imported into a directory";

	// widgets
	private Text xmlFileText;

	private Button browseXMLFileButton;
	private Button silentButton;

	private boolean silentValue = true;
	private String xmlFileValue;

	/**
	 * Create an instance of this class
	 */
	public ImportFromXMLPage() {
		super("NewStyleSelectionPage"); //$NON-NLS-1$
		setTitle(Messages.getString("ImportFromXMLPage.1"));
		setDescription(Messages.getString("ImportFromXMLPage.2"));
	}

	public void createControl(Composite parent) {
		Composite composite = SWTUtils.createStandardComposite(parent, 3);

        Label message = new Label(composite, SWT.NONE);
        message.setText(Utils.wrapText(MESSAGE, 80));
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        message.setLayoutData(gd);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("ImportFromXMLPage.3")); //$NON-NLS-1$
		label.setVisible(true);

		xmlFileText = new Text(composite, SWT.BORDER);
		xmlFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		xmlFileText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				// Notify of changes to the selected filesystem.
				setPageComplete(validatePage());
			}
		});

		browseXMLFileButton = new Button(composite, SWT.PUSH);
		browseXMLFileButton.setText(Messages.getString("ImportFromXMLPage.4")); //$NON-NLS-1$
		setButtonLayoutData(browseXMLFileButton);
		browseXMLFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButton();
				setPageComplete(validatePage());
			}
		});
		
		silentButton = new Button(composite, SWT.CHECK);
		silentButton.setText(Messages.getString("ImportFromXMLPage.5"));
		setButtonLayoutData(silentButton);		
		silentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(validatePage());
			}
		});
		
		silentButton.setSelection(true);
		silentButton.setEnabled(false);
		
		setControl(composite);

	}

	/**
	 * Returns the trimmed text of the field, or an empty string if there is no field.
	 */
	private static String getFieldValue(Text field) {
		if (field == null)
			return ""; //$NON-NLS-1$

		return field.getText().trim();
	}

	public ImportDetails getImportDetails() {
		ImportDetails details = new ImportDetails(xmlFileValue);	
		details.setSilent(getSilent());
		return details;
	}		

	private static ImportDetails getSettings(String xmlFile) {
		return new ImportDetails(xmlFile);	
	}

	boolean getSilent() {
		return silentValue;
	}

	/**
	 * Open an appropriate file browser
	 */
	protected void handleBrowseButton() {
		String xmlFile = this.queryForXMLFile(xmlFileText.getText(), Messages.getString("ImportFromXMLPage.6"), //$NON-NLS-1$
				Messages.getString("ImportFromXMLPage.7")); //$NON-NLS-1$
		if (xmlFile != null) {
			xmlFileText.setText(xmlFile);
		}
	}

	/**
	 * Ask the user for the XML file to open
	 * @param currentSource Current value of source case used for initial popup display
	 * @param msg Message to display
	 * @param title Title of popup
	 * @return String Input file selected
	 */
	protected String queryForXMLFile(String currentSource, String msg, String title) {
		FileDialog dialog = new FileDialog(xmlFileText.getShell(), SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterPath(currentSource);
		dialog.setFilterExtensions(new String[] { "*.xml","*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setFilterNames(new String[] { Messages.getString("ImportFromXMLPage.8"), Messages.getString("ImportFromXMLPage.9") }); //$NON-NLS-1$ //$NON-NLS-2$

		String selectedFile = dialog.open();
		if (selectedFile != null) {
			return selectedFile;
		}
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			setPageComplete(validatePage());
		}

	}

	protected boolean validatePage() {
		setMessage(null);

		// Check the project directory is specified
		String xmlTextContents = getFieldValue(xmlFileText);
		if (xmlTextContents.length() == 0) {
			setErrorMessage(UIMessages.getString("ProjectContentsArea.4")); //$NON-NLS-1$
			return false;
		}

		ImportDetails settings = getSettings(xmlTextContents);
		
		// Now check is settings file is valid
		if (!settings.isValid()) {
			setErrorMessage(String.format(Messages.getString("ImportFromXMLPage.10"), settings.getSettingsFile())); //$NON-NLS-1$
			return false;
		}
		
		if (settings.isWorkspace()) {
			silentButton.setSelection(true);
		}

		setMessage(String.format(Messages.getString("ImportFromXMLPage.11"), settings.getSettingsName())); //$NON-NLS-1$
		setErrorMessage(null);

		// Store all these values - we might need it in the next window
		this.silentValue = silentButton.getSelection();
		this.xmlFileValue = getFieldValue(xmlFileText);
		
		return true;
	}
}
