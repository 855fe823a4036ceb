/*
 * Wizard page where the user chooses an example as either a zip archive or a directory. Typing,
 * focus changes and browse dialogs all lead into checkEnablement. It disables whichever input is
 * not in use, marks the page complete only when the path exists, hands an existing path to the
 * next page when that page is a QSWizardProjectsImportPage, and stores the folder in this class's
 * dialog settings section. When an online location is given, a button opens it, and the user may
 * be asked once whether to open it on first focus.
 */
package com.fenvavio.quickstart.views.wizards.examples;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.SWTUtils;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for selecting an example archive or directory to import.
 */
public class QSExampleSelectionPage extends WizardPage {
    /**
     * Define wizard file location persistent attributes
     */
    private static final String DIALOG_DIRNAME = "dirname"; //$NON-NLS-1$;
	/**
	 * The file dialog offers zip archives first, then all files.
	 */
	private static final String[] FILE_IMPORT_MASK = {"*.zip", "*.*"}; //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("QSExampleSelectionPage.0"); //$NON-NLS-1$
    /**
     * Starting folder for both browse dialogs.
     */
    private File examplesRoot = null;
    private Text dirPathField;
    private Button dirBrowseButton;
    private Text archivePathField;
    private Button archiveBrowseButton;
	private Button browseOnlineButton;
	private final String onlineLocation;
	/**
	 * Set on the first call of autoBrowseWeb, so the question is asked at most once per page
	 * instance.
	 */
	private boolean browseWebQuestion = false;
	/**
	 * Set from outside; while true, canFlipToNextPage refuses Next.
	 */
	private boolean isFinishing;
	/** Checks a typed path once the typing pauses: pushing a path into the next page keeps the wizard busy, which loses keys */
	private final Runnable typedPathCheck = () -> {
		// The timer can fire after the wizard has closed, so a disposed page is skipped.
		if (!getControl().isDisposed()) {
			checkEnablement();
		}
	};

    public QSExampleSelectionPage(String title, String onlineLocation) {
        super("QSExampleSelectionPage"); //$NON-NLS-1$
        this.onlineLocation = onlineLocation;
        // The field is still null here, so examplesRoot is always taken from
        // Utils.getExamplesHome.
        if ((examplesRoot == null) || (!examplesRoot.exists())) {
            examplesRoot = Utils.getExamplesHome().toFile();
        }
        if (title != null) {
        	setTitle(title);
        } else {
        	setTitle(Messages.getString("QSExampleSelectionPage.2")); //$NON-NLS-1$
        }
        setDescription(Messages.getString("QSExampleSelectionPage.3")); //$NON-NLS-1$
    }

    public QSExampleSelectionPage(String title) {
    	this(title, null);
    }

    /**
     * True when the trimmed text names anything that exists, a directory included.
     */
    private static boolean archiveExists(Text arch) {
        String archiveFile = arch.getText().trim();
        if (archiveFile != null) {
            File archive = new File(archiveFile);
            return (archive.exists());
        }
        return false;
    }
    
    /**
     * Unlike archiveExists, true only when the trimmed text names a directory.
     */
    private static boolean dirExists(Text dir) {
        String dirName = dir.getText().trim();
        if (dirName != null) {
            File directory = new File(dirName);
            return (directory.isDirectory());
        }
        return false;
    }

	public void createControl(Composite parent) {
		Composite composite = SWTUtils.createStandardComposite(parent, 3);
        // message label
        Label message = new Label(composite, SWT.NONE);
        // The message is wrapped at 100 characters before the extra text is appended.
        message.setText(Utils.wrapText(MESSAGE, 100) + Messages.getString("QSExampleSelectionPage.19")); //$NON-NLS-1$
        GridData gd = new GridData(); 
        gd.horizontalSpan = 3;
        message.setLayoutData(gd);

		Composite group1 = SWTUtils.createStandardGroup(composite, Messages.getString("QSExampleSelectionPage.15"), 3); //$NON-NLS-1$
		// Archive file path field.
        Label label = new Label(group1, SWT.NONE);
        // Example Archive attributes
        label.setText(Messages.getString("QSExampleSelectionPage.5")); //$NON-NLS-1$
        label.setVisible(true);
        label.setToolTipText(Messages.getString("QSExampleSelectionPage.16")); //$NON-NLS-1$
        archivePathField = new Text(group1, SWT.BORDER);
        archivePathField.setToolTipText(Messages.getString("QSExampleSelectionPage.16")); //$NON-NLS-1$
        archivePathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		archivePathField.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Display.timerExec reschedules a runnable that is already pending, so the check
				// runs 500 ms after the last key release rather than once per key.
				e.display.timerExec(500, typedPathCheck);
			}
		});
		archivePathField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// The one-time online question is asked before the fields are rechecked.
				autoBrowseWeb();
				checkEnablement();
			}

			@Override
			public void focusLost(FocusEvent e) {
				checkEnablement();
			}
		});
        // Select archive button.
        archiveBrowseButton = new Button(group1, SWT.PUSH);
        archiveBrowseButton.setText(Messages.getString("QSExampleSelectionPage.6")); //$NON-NLS-1$
        setButtonLayoutData(archiveBrowseButton);
        archiveBrowseButton.setToolTipText(Messages.getString("QSExampleSelectionPage.16")); //$NON-NLS-1$
        archiveBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleArchiveBrowseButton();
            }
        });

        Composite group2 = SWTUtils.createStandardGroup(composite, Messages.getString("QSExampleSelectionPage.18"), 3); //$NON-NLS-1$
        // Directory file path field.
        label = new Label(group2, SWT.NONE);
        // Example Directory attributes
        label.setText(Messages.getString("QSExampleSelectionPage.4")); //$NON-NLS-1$
        label.setVisible(true);
        label.setToolTipText(Messages.getString("QSExampleSelectionPage.17")); //$NON-NLS-1$
        dirPathField = new Text(group2, SWT.BORDER);
        dirPathField.setToolTipText(Messages.getString("QSExampleSelectionPage.17")); //$NON-NLS-1$
        dirPathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dirPathField.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Debounced the same way as the archive field, sharing the same pending check.
				e.display.timerExec(500, typedPathCheck);
			}
		});
		dirPathField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				autoBrowseWeb();
				checkEnablement();
			}

			@Override
			public void focusLost(FocusEvent e) {
				checkEnablement();
			}
		});
        // Select directory button.
        dirBrowseButton = new Button(group2, SWT.PUSH);
        dirBrowseButton.setText(Messages.getString("QSExampleSelectionPage.6")); //$NON-NLS-1$
        setButtonLayoutData(dirBrowseButton);
        dirBrowseButton.setToolTipText(Messages.getString("QSExampleSelectionPage.17")); //$NON-NLS-1$
        dirBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleDirBrowseButton();
            }
        });

        // Get examples from web.
        Composite group3 = SWTUtils.createStandardGroup(composite, Messages.getString("QSExampleSelectionPage.11"), 1); //$NON-NLS-1$
        Label downloadLabel = new Label(group3, SWT.NONE);
        browseOnlineButton = new Button(group3, SWT.PUSH);
        browseOnlineButton.setText(Messages.getString("QSExampleSelectionPage.8")); //$NON-NLS-1$
        browseOnlineButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleOnlineButton();
            }
        });
        setButtonLayoutData(browseOnlineButton);
        // Without an online location the whole group is hidden, so the button cannot be pressed.
        if (onlineLocation == null) {
        	group3.setVisible(false);
        } else {
        	browseOnlineButton.setToolTipText(String.format(Messages.getString("QSExampleSelectionPage.9"), onlineLocation)); //$NON-NLS-1$
        	downloadLabel.setText(String.format(Messages.getString("QSExampleSelectionPage.10"), onlineLocation)); //$NON-NLS-1$
        }

        setControl(composite);
    }

    /**
     * Keeps this page's values in its own section of the plugin settings, named after the class,
     * so they do not clash with other keys.
     */
    public IDialogSettings getDialogSettings() {
    	// Use a section of the plugin's dialog settings for this class, creating it when missing
    	IDialogSettings settings = Activator.getDefault().getDialogSettings();
    	IDialogSettings thisSection = settings.getSection(this.getClass().getName());
    	if (thisSection == null) {
    		thisSection = settings.addNewSection(this.getClass().getName());
    	}
    	return thisSection;
    }

    void handleOnlineButton() {
        // Opens the location with the program the platform associates with it.
        Program.launch(onlineLocation);
    }

    protected void handleArchiveBrowseButton() {
        FileDialog dialog = new FileDialog(archivePathField.getShell());
		// Browsing always starts in the examples folder, whatever the field holds.
		dialog.setFilterPath(getExamplesPath());
        dialog.setFileName(null);
        dialog.setFilterExtensions(FILE_IMPORT_MASK);
        dialog.setText(Messages.getString("QSExampleSelectionPage.7")); //$NON-NLS-1$
        String archiveFile = dialog.open();
        // The dialog returns null when cancelled; the field is then left as it was, but enablement
        // is still rechecked.
        if (archiveFile != null) {
        	archivePathField.setText(archiveFile.trim());
        }
        checkEnablement();
    }    
    
    /**
     * Sets page completeness from whether the archive exists, and passes only an existing path to
     * the next page. The untrimmed field text is what gets passed on.
     */
    private void archiveEnablement() {
        String archiveFile = archivePathField.getText();
        boolean exists = archiveExists(archivePathField);
        setPageComplete(exists);
        if (exists) {
        	IWizardPage page = getNextPage();
        	if (page instanceof QSWizardProjectsImportPage) {
        		((QSWizardProjectsImportPage)page).setArchiveFile(archiveFile);
        	}
        }
    	// Save new location
		File file = new File(archiveFile.trim());
		// For "/tmp/ex/a.zip" this stores "/tmp/ex". A bare name such as "a.zip" has no parent, so
		// nothing is stored.
		File dir = file.getParentFile();
		if (dir != null) {
			IDialogSettings settings = getDialogSettings();
			settings.put(DIALOG_DIRNAME, dir.getAbsolutePath());
		}
    }

	private String getExamplesPath() {
        return new Path(examplesRoot.getAbsolutePath()).toOSString();
	}

    protected void handleDirBrowseButton() {
        DirectoryDialog dialog = new DirectoryDialog(dirPathField.getShell());
		// An empty field starts the dialog in the examples folder; otherwise it starts at the
		// typed path.
		if (dirPathField.getText().isEmpty()) {
			dialog.setFilterPath(getExamplesPath());
		} else {
			dialog.setFilterPath(dirPathField.getText());
		}
        dialog.setText(Messages.getString("QSExampleSelectionPage.13")); //$NON-NLS-1$
        String dirFile = dialog.open();
        if (dirFile != null) {
        	dirPathField.setText(dirFile.trim());
        }
        checkEnablement();
    }
    
    /**
     * Works like archiveEnablement, but it saves the chosen directory itself rather than its
     * parent.
     */
    private void dirEnablement() {
        String dirFile = dirPathField.getText();
        boolean exists = dirExists(dirPathField);
        setPageComplete(exists);
        if (exists) {
        	IWizardPage page = getNextPage();
        	if (page instanceof QSWizardProjectsImportPage) {
        		((QSWizardProjectsImportPage)page).setDirectory(dirFile);
        	}
        }
		// Save new location
		File dir = new File(dirFile.trim());
		if (dir != null) {
			IDialogSettings settings = getDialogSettings();
			settings.put(DIALOG_DIRNAME, dir.getAbsolutePath());
		}
    }

    /**
     * If only one field has text, the other field and its button are disabled. If both have text,
     * the archive wins: both enablement methods run, the archive's setPageComplete comes last, and
     * only the archive side stays enabled. If both are empty, both sides are enabled and page
     * completeness is not changed.
     */
    void checkEnablement() {
        boolean archiveState = true;
        boolean dirState = true;
        String dirpath = dirPathField.getText();
        String archivepath = archivePathField.getText();
        if (dirpath != null && !dirpath.isEmpty()) {
        	archiveState = false;
        	dirState = true;
            dirEnablement();
        }
        if (archivepath != null && !archivepath.isEmpty()) {
        	archiveState = true;
        	dirState = false;
            archiveEnablement();
        }
    	archivePathField.setEnabled(archiveState);
    	archiveBrowseButton.setEnabled(archiveState);
        dirPathField.setEnabled(dirState);
        dirBrowseButton.setEnabled(dirState);
    }
    
    void autoBrowseWeb() {
    	if (! browseWebQuestion) {
    		// The flag is set before the preference is read, so the question is never repeated,
    		// even when it was not shown.
    		browseWebQuestion = true;
    		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    		boolean autoBrowseFlag = store.getBoolean("autpBrowseWeb"); //$NON-NLS-1$
	    	if (autoBrowseFlag && onlineLocation != null) {
	    		// The toggle writes its state back to the same preference key, so the user's
	    		// choice decides whether later pages ask again.
	    		MessageDialogWithToggle mdwt = MessageDialogWithToggle.openYesNoQuestion(
	    				this.getShell(), 
	    				Messages.getString("QSExampleSelectionPage.11"), //$NON-NLS-1$
	    				Messages.getString("QSExampleSelectionPage.14"), //$NON-NLS-1$
	    				Messages.getString("QSExampleSelectionPage.12"), //$NON-NLS-1$
	    				false, 
	    				store, 
	    				"autpBrowseWeb"); //$NON-NLS-1$
	    		int code = mdwt.getReturnCode();
	    		if (code == IDialogConstants.YES_ID) {
	    			handleOnlineButton();
	    		}
	    	}
    	}
    }

	public void setFinishing(boolean isFinishing) {
		this.isFinishing = isFinishing;
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Next is allowed only when the base page allows it and no finish is in progress.
		if (super.canFlipToNextPage() && !isFinishing) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// On each showing, completeness is recomputed from either field, without pushing a
			// path to the next page or saving settings.
			setPageComplete(archiveExists(archivePathField) || dirExists(dirPathField));
		}
	}

}
