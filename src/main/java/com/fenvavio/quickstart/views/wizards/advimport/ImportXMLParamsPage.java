/*
 * Builds an import wizard page from the parameter Properties held by the ImportXMLScriptWizard,
 * with one gadget for each parameter. init runs once, when the page is first shown, and walks the
 * parameters in order. "title" entries retitle the page, "page"/"endPage" entries open and close a
 * section that becomes a sub page chained after the previous one, and other entries become gadgets
 * on the page that owns the current section. getParameters copies gadget values from this page and
 * its sub pages back into the wizard's Properties. Texts are expanded against those values plus
 * INSTALL_HOME and WIZARD_HOME, and validation listeners keep the error message and the wizard
 * buttons current.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.editor.ConfigMemoryEditorGadget;
import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.wizards.examples.QSExternalProjectImportWizard;
import com.fenvavio.utils.dialogs.GadgetBrowse;
import com.fenvavio.utils.dialogs.GadgetBrowseDir;
import com.fenvavio.utils.dialogs.GadgetBrowseProject;
import com.fenvavio.utils.dialogs.GadgetCheckbox;
import com.fenvavio.utils.dialogs.GadgetCombo;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetLabel;
import com.fenvavio.utils.dialogs.GadgetLink;
import com.fenvavio.utils.dialogs.GadgetPushButton;
import com.fenvavio.utils.dialogs.GadgetRadioButton;
import com.fenvavio.utils.dialogs.GadgetText;
import com.fenvavio.utils.dialogs.GadgetWizardPage;
import com.fenvavio.utils.dialogs.IGadgetNotifier;
import com.fenvavio.utils.dialogs.IGadgetValidator;
import com.fenvavio.utils.general.IGenericListener;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class ImportXMLParamsPage extends GadgetWizardPage implements IImportXMLParams, IGadgetValidator, IGenericListener
{
	/**
	 * Falls back to valIfNull only when val is null; an empty string is kept as it is.
	 */
	private static String getVal(String val, String valIfNull) {
		if (val == null)
			val = valIfNull;
		
		return val;
	}
	
	/**
	 * Null for the top page; for a sub page, the description of the "page" parameter that created
	 * it, which is also the section name its gadgets are matched against.
	 */
	private String pageName = null;
	/**
	 * Only the first constructor allocates this list; on sub pages it stays null, so they never
	 * register further pages.
	 */
	private ArrayList <ImportXMLParamsPage> subPages;
	/**
	 * Set by addPage on the page before; a null here means getNextPage offers no page after this
	 * one.
	 */
	private ImportXMLParamsPage nextPage = null;
	/**
	 * Guards init so gadgets are built only once, however often the page is shown.
	 */
	private boolean initialized = false;
	/**
	 * Until this is set, eventHappened checks only the gadget that fired, not the whole page.
	 */
	private boolean gadgetsCreated = false;
	/**
	 * Two fixed substitution variables, appended after the script parameters in replaceParameters.
	 */
	private final Properties [] builtinParams = new Properties[2];
	
	/**
	 * Creates the top page, which stays incomplete until setVisible first shows it.
	 */
	public ImportXMLParamsPage(String title, String description) {
		super(title, description);
		builtinParams[0] = new Properties();
		builtinParams[0].setProperty("name", "INSTALL_HOME");
		builtinParams[0].setProperty("value", Utils.getIDEHome().toPortableString());
		builtinParams[1] = new Properties();
		builtinParams[1].setProperty("name", "WIZARD_HOME");
		builtinParams[1].setProperty("value", Utils.getWizardHome().toPortableString());
		setPageComplete(false);
		subPages = new ArrayList<ImportXMLParamsPage>();
	}
	
	/**
	 * Creates a sub page: the parameter's value is the title (or title when missing), and its
	 * description is both the page description and the page name; without a description no name
	 * exists to match gadgets, so it throws.
	 */
	public ImportXMLParamsPage(String title, String description, Properties pageParam) throws Exception {
		super(getVal(pageParam.getProperty("value"), title),
			  getVal(pageParam.getProperty("description"), description));
		builtinParams[0] = new Properties();
		builtinParams[0].setProperty("name", "INSTALL_HOME");
		builtinParams[0].setProperty("value", Utils.getIDEHome().toPortableString());
		builtinParams[1] = new Properties();
		builtinParams[1].setProperty("name", "WIZARD_HOME");
		builtinParams[1].setProperty("value", Utils.getWizardHome().toPortableString());
		setPageComplete(false);
		pageName = pageParam.getProperty("description");
		if (pageName== null)
			throw new Exception(String.format("Page description cannot be empty: %s", pageParam.getProperty("description")));
	}
	
	/**
	 * Registers page with the wizard, refreshes the buttons and links it after prevPage, so
	 * getNextPage on prevPage leads to it.
	 */
	private void addPage(ImportXMLParamsPage page, ImportXMLParamsPage prevPage) {
		if (subPages != null) {
			subPages.add(page);
			Wizard wizard = (Wizard)getWizard();
			wizard.addPage(page);
			getContainer().updateButtons();
			prevPage.nextPage = page; 
		}
	}
	
	/**
	 * Copy-and-append: a null list counts as empty, so null plus one gadget gives a one-element
	 * array and a two-element list gives three.
	 */
	private static GadgetData[] addToData(GadgetData[] gadgetList, GadgetData gadget) {
		if (gadgetList == null)
			gadgetList = new GadgetData[0];
		GadgetData[] result = new GadgetData[gadgetList.length + 1];
		for (int i = 0; i < gadgetList.length; i++)
			result[i] = gadgetList[i];
		result[gadgetList.length] = gadget;
		return result;
	}
	
	/**
	 * Only a non-empty "validate" property attaches a ValidateGadget and this page as listener, so
	 * changes to the gadget reach eventHappened.
	 */
	private void addValidator(GadgetData data, Properties param) {
		String validate = param.getProperty("validate");
		if (validate != null && !validate.isEmpty()) {
			new ValidateGadget(data, validate, param.getProperty("failmsg"));
			data.addListener(this);
		}
	}
	
	/**
	 * Pairs each Properties' "name" with its "value"; missing entries give null fields.
	 */
	private static KeyValuePair[] convertToKeyValuePair(Properties[] props)
	{
		KeyValuePair[] kvp = new KeyValuePair[props.length];
		for (int i = 0; i < props.length; i++) {
			kvp[i] = new KeyValuePair(props[i].getProperty("name"), props[i].getProperty("value")); 
		}
		return kvp;
	}
	
	/**
	 * The changed gadget's own error is shown first; when it passes and the gadgets exist, the
	 * first error across the page's main data, or null to clear the message, is shown instead, so
	 * fixing one field reveals the next failing one. Buttons are refreshed either way so
	 * isPageComplete is rechecked.
	 */
	public void eventHappened(int flags, Object eventObject)
	{
		GadgetData gadget = (GadgetData)eventObject;
		String err = validate(gadget);
		if (err == null) {
			if (gadgetsCreated)
				setErrorMessage(validate(getData()));
		} else
			setErrorMessage(err);
		getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Creates nothing and returns null unless the parameter belongs to this page: the top page
	 * takes only parameters outside any page section (curPageName null), a sub page only those in
	 * its own section.
	 */
	private GadgetData getGadget(String curPageName, String type, Properties param) {
		GadgetData created = null;
		boolean add = true;
		if (pageName == null)
			add = curPageName == null; 
		else 
			add = pageName.equals(curPageName);
		if(add) {
			// Description, value, initial value and tip are expanded with replaceParameters; the
			// name is used as written.
			String desc = replaceParameters(param.getProperty("description")); 
			String value = replaceParameters(param.getProperty("value"));
			String initValue = replaceParameters(param.getProperty("initialvalue"));
			String name = param.getProperty("name");
			String tip = replaceParameters(param.getProperty("tip"));
			param.getProperty("test");
			// A missing tip falls back to the description.
			if (tip == null)
				tip = desc;
			
			if ("text".equalsIgnoreCase(type)) {
				created = new GadgetText(name, SWT.BORDER, desc, tip, value);
			} else if ("link".equalsIgnoreCase(type)) {
				Listener linkListener = new Listener () {
					public void handleEvent(Event event) {
						// A clicked link's text is opened with the system's associated program.
						Program.launch(event.text);
					}
				};
				created = new GadgetLink( 0, null, desc, linkListener ); 
			} else if ("label".equalsIgnoreCase(type)) {
				created = new GadgetLabel( 0, desc );
			} else if ("fileBrowser".equalsIgnoreCase(type)) {
				String files = replaceParameters(param.getProperty("files"));
				String[] values = null;
				// "files" is comma-separated, e.g. "*.xml,*.txt" gives two entries.
				if (files != null) values = files.split(",");
				created = new GadgetBrowse( name, desc, tip, values, value, null );
			} else if ("dirBrowser".equalsIgnoreCase(type)) {
				created = new GadgetBrowseDir( name, desc, tip, null, value, value );
			} else if ("projectBrowser".equalsIgnoreCase(type)) {
				created = getGadgetBrowseProject(name, desc, tip, value, initValue );
			} else if ("combo".equalsIgnoreCase(type)) {
				created = getSelectionGadget(name, desc, tip, value, initValue);
			} else if ("radiobutton".equalsIgnoreCase(type)) {
				created = new GadgetRadioButton( name, 0, desc, tip, value );
			} else if ("checkbox".equalsIgnoreCase(type)) {
				// parseBoolean is true only for "true" in any case; null or any other text leaves
				// the box unchecked.
				created = new GadgetCheckbox( name, desc, tip, Boolean.parseBoolean(value) );
			} else if ("group".equalsIgnoreCase(type)) {
				// A group with no description gets the caption "group".
				if (desc == null)
					desc = "group";
				created = new GadgetGroup( desc );
			} else if ("endGroup".equalsIgnoreCase(type)) {
				created = new GadgetGroup( );
			} else if ("importWizard".equalsIgnoreCase(type)) {
				created = new ImportWizardButton(desc, tip, value);
			} else if ("memoryEditor".equalsIgnoreCase(type)) {
				created = getMemoryEditor(param, value, name);
			} else {
				// Unknown types are reported and still yield a label, so the other parameters keep
				// their places.
				Activator.getDefault().reportError(String.format("Unknown type :%s. Creating Label", type));
				created = new GadgetLabel(0,"Unknown");
			}
			
			addValidator(created, param);
		}
		return created;
	}


	/**
	 * Returns null unless the wizard is an ImportXMLScriptWizard. Before building the editor it
	 * changes the target configuration: it imports the memory file named by value when that file
	 * exists, merging only if "merge" expands to "true", and deletes the memory named by "delete".
	 */
	private GadgetData getMemoryEditor(Properties param, String value, String name)
	{
		ConfigMemoryEditorGadget memoryEditor = null;
		IWizard wiz = getWizard();
		if (wiz instanceof ImportXMLScriptWizard) {
			ImportXMLScriptWizard scriptWiz = (ImportXMLScriptWizard) wiz;
			String mergeParam = replaceParameters(param.getProperty("merge"));
			boolean merge = Boolean.parseBoolean(mergeParam);
			TargetConfig targetConfig = scriptWiz.getTargetConfig();

			// Allow delete and update
			if (value!= null) {
				File importFile = new File(value);
				if (importFile.exists()) {
					try {
						targetConfig.getInfolistDB().getConfigInfo().importMemory(importFile, merge);
					} catch (Exception e) {
						// A failed import is reported and the editor is still created.
						Activator.getDefault().reportException(e);
					}
				}
			}
			String delete = replaceParameters(param.getProperty("delete"));
			if (delete != null) {
				targetConfig.getInfolistDB().getConfigInfo().deleteMemory(delete);
			}
			
			memoryEditor = new ConfigMemoryEditorGadget(name,targetConfig.getInfolistDB().getConfigInfo(), new IGadgetNotifier() {
				@Override
				public void gadgetNotify(GadgetData gadget, Object... args)
				{
					// A String argument becomes the page error and any other argument clears it,
					// so with several arguments the last one decides.
					for (Object arg : args) {
						if (arg instanceof String)
							setErrorMessage((String)arg);
						else
							setErrorMessage(null);
						getWizard().getContainer().updateButtons();
					}					
				}
			});
		}

		return memoryEditor;
	}
	
	/**
	 * Push button that opens the external project import wizard in example-import mode, starting
	 * at the location given as the parameter's value.
	 */
	public class ImportWizardButton extends GadgetPushButton {
		private final String browseLocation;
		public ImportWizardButton(String desc, String tip, String value) {
			super(null, desc, tip);
			browseLocation = value;
		}
		
		public void buttonPushed(String id) {
		    QSExternalProjectImportWizard wizard = new QSExternalProjectImportWizard(((Button)getWidget()).getText(), QSExternalProjectImportWizard.IMPORT_EXAMPLES, browseLocation);
		    IWorkbench workbench = PlatformUI.getWorkbench();
		    IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		    wizard.init(workbench, selectionToPass);
			ImportXMLParamsPage.this.runWizard(wizard);
		}

		/**
		 * Reports the label text as the gadget's value.
		 */
		@Override
		public String getWidgetValue() {
			return getLabel();
		}
		

		/**
		 * An optional wrapped label, at most 100 wide, takes one of the columns, so the button
		 * gets the rest; the button text is fixed to "Import..." and is right-aligned when it has
		 * TableWrapData.
		 */
		@Override
		public Button createControl(Composite parent, int columns) {
			Composite comp = createFormHolder(parent, columns);
			String tip = getTip();
			String label = getLabel();

			Label uilabel = null;
			if (label != null) {
				uilabel = toolkit.createLabel(comp, label, SWT.WRAP);
				TableWrapData layoutData = new TableWrapData (TableWrapData.FILL_GRAB, TableWrapData.FILL);
				layoutData.maxWidth = 100; 
				layoutData.heightHint = 100; 
				uilabel.setLayoutData (layoutData);
				if (tip != null)
					uilabel.setToolTipText(tip);
				toolkit.adapt(uilabel, true, true);
				columns--;
			}
			Button button = super.createControl(comp, columns);
			button.setText("Import...");
			TableWrapData buttonLayoutData = (TableWrapData)button.getLayoutData();
			if (buttonLayoutData != null)
				buttonLayoutData.align = TableWrapData.RIGHT;
			setControl(button);
			return button;
		}		
		
	}

	/**
	 * Raises the dialog shell to at least the AbstractImportXML sizing constants in each dimension
	 * and keeps any larger default, then opens it and returns the dialog's result code.
	 */
	int runWizard(IWizard wizard){
		WizardDialog wizDialog = new WizardDialog(getShell(), wizard);
		wizDialog.create();
		Point defaultSize = wizDialog.getShell().getSize();
		wizDialog.getShell().setSize(Math.max(AbstractImportXML.SIZING_WIZARD_WIDTH, defaultSize.x), Math.max(AbstractImportXML.SIZING_WIZARD_HEIGHT, defaultSize.y));
		return wizDialog.open();
	}
		
	public String getName() {
		return pageName;
	}
	
	@Override
	public IWizardPage getNextPage()
	{
		// Navigation follows the nextPage chain built by addPage.
		return nextPage;
	}
	
	private Properties[] getParameterProperties()
	{
		// Assumes the wizard is an ImportXMLScriptWizard.
		return ((ImportXMLScriptWizard)getWizard()).getParameters();		
	}

	/**
	 * Writes into the Properties the wizard returns: each parameter whose name matches a gadget on
	 * this page or a sub page takes that gadget's current value, and parameters without a gadget
	 * keep theirs.
	 */
	@Override
	public Properties[] getParameters() {
		Properties[] currentParams = getParameterProperties();

		for (Properties currentParam : currentParams) {
			String id = currentParam.getProperty("name");
			String value = getValue(id); 
			if (value != null)
				currentParam.setProperty("value", value);
		}
		return currentParams;
	}

	/**
	 * Values are refreshed from the gadgets first; names match case-insensitively and the first
	 * match wins.
	 */
	@Override
	public String getParameterValue(String name)
	{
		if (name == null)
			return null;
		Properties [] params = getParameters();
		for (Properties param : params) {
			String paramName = param.getProperty("name");
			if (name.equalsIgnoreCase(paramName)) {
				return param.getProperty("value");
			}
		}
		return null;
	}
	
	/**
	 * Uses initValue only when it is one of the comma-separated choices, otherwise the first
	 * choice, e.g. "a,b" with "c" selects "a"; with no list there are no choices and initValue is
	 * kept.
	 */
	private static GadgetBrowseProject getGadgetBrowseProject( String name, String desc, String tip, String valueList, String initValue ) {
		String[] values = new String[0];
		if (valueList != null) {
			values = valueList.split(",");
			if (initValue == null || !Arrays.asList(values).contains(initValue))
				initValue = values[0];
		} 
		return new GadgetBrowseProject( name, desc, tip, values, initValue, initValue );
	}
	
	/**
	 * Same selection rule as the project browser; the read-only combo allows only listed values.
	 */
	private static GadgetCombo getSelectionGadget( String name, String desc, String tip, String valueList, String initValue ) {
		String[] values = valueList.split(",");
		if (initValue == null || !Arrays.asList(values).contains(initValue))
			initValue = values[0];
		return new GadgetCombo( name, SWT.BORDER | SWT.READ_ONLY, desc, tip, values, initValue );
	}
	
	/**
	 * Searches the main and then the advanced gadgets of this page, then of each sub page in
	 * order, returning the value of the first gadget whose name equals id exactly; null when
	 * nothing matches or id is null.
	 */
	private String getValue(String id) {
		if (id != null) {
			ArrayList<GadgetData[]> allData = new ArrayList<GadgetData[]>(); 
			allData.add(getData());
			allData.add(getAdvancedData());
			if (subPages != null) {
				for (ImportXMLParamsPage page : subPages) {
					allData.add(page.getData());
					allData.add(page.getAdvancedData());
				}
			}

			for (GadgetData [] dataSet : allData) {
				if (dataSet != null) {
					for (GadgetData element : dataSet) {
						if (id.equals(element.getName())) {
							return element.getValue();
						}
					}
				}
			}
		}
		return null;
	}
	
	
	public void init() {
		if (initialized)
			return;
		initialized = true;
		Properties [] params = getParameters();
		GadgetData[] advancedData = null;
		GadgetData[] wizardData = null;
		String curPageName = null;
		// A failing parameter is logged and reported, and the loop goes on to the next one.
		for (Properties param : params) {
			try {
				String mode = param.getProperty("mode");
				if (!"hidden".equalsIgnoreCase(mode)) {
					// "advanced" entries go to the advanced list and all other non-hidden entries
					// to the main list; "hidden" entries build nothing.
					GadgetData[] data = "advanced".equalsIgnoreCase(mode)?advancedData:wizardData;
					String type = param.getProperty("type");
					if ("title".equalsIgnoreCase(type)) {
						setTitle(param);
					} else if ("page".equalsIgnoreCase(type)) {
						// Following entries belong to the named page until an "endPage" entry.
						curPageName = newPage(param);
					} else if ("endPage".equalsIgnoreCase(type)) {
						curPageName = null;
					}
					else {
						// Process the others 
						GadgetData gadget = getGadget(curPageName, type, param);
						if (gadget != null)
							data = addToData(data, gadget);
					}
					// Stores the possibly extended list back under the same mode; title and page
					// entries leave it unchanged.
					if ("advanced".equalsIgnoreCase(mode)) {
						advancedData = data;
					} else {
						wizardData = data;
					}
				}
			} catch (Exception e) {
				Reporter.log(e);
				Activator.getDefault().reportError(e.getMessage());
			}
		}
		// Without any normal gadgets the advanced ones become the main data
		if (wizardData == null) {
			setData(advancedData);
		} else {
			setData(wizardData);
			setAdvancedData(advancedData);
		}
		// Widgets are created only after both data lists are set.
		createContents();
		
		// From here on, eventHappened validates the whole page.
		gadgetsCreated = true;
		form.reflow(true);
	}
	

	@Override
	public boolean isPageComplete()
	{
		// With no parameters the page is always complete; otherwise any error message keeps it
		// incomplete.
		Properties[] params = getParameterProperties();
		if (params == null || params.length == 0) {
			return true;
		} else {
			return super.isPageComplete() && getErrorMessage() == null;
		}
	}


	/**
	 * Reuses the sub page whose name equals the parameter's description, so repeated sections with
	 * one description fill one page. Otherwise it creates a page and links it after the last sub
	 * page, or after this page when there are none. On a sub page, where subPages is null, the new
	 * page is not registered and only its name is used.
	 */
	private String newPage(Properties param) throws Exception {
		ImportXMLParamsPage newPage = null;
		ImportXMLParamsPage lastPage = this;
		if (subPages != null) {
			if (subPages.size() > 0)
				lastPage = subPages.get(subPages.size() - 1);
			// See if the page exists
			for (ImportXMLParamsPage page : subPages) {
				if (page.getName().equals(param.getProperty("description"))) {
					newPage = page;
					break;
				}
			}
		}
		if (newPage == null) {
			newPage = new ImportXMLParamsPage(getTitle(), getDescription(), param);
			addPage(newPage, lastPage);
		} 
		return newPage.getName();
	}


	public void performHelp() {
		// Attaches the standard new-project wizard help context to the page composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getComposite(),"org.eclipse.ui.ide.new_project_wizard_page_context");
	}
	
	/**
	 * Null passes through unchanged; otherwise the text is expanded against the current parameter
	 * values followed by INSTALL_HOME and WIZARD_HOME.
	 */
	private String replaceParameters(String filterValue) {
		if (filterValue == null) return filterValue;
		Properties [] parms = getParameters(); 
		Properties [] newParms;
		if (parms == null)
			newParms = builtinParams;
		else {
			newParms = new Properties[parms.length + builtinParams.length];
			System.arraycopy(parms, 0, newParms, 0, parms.length);
			System.arraycopy(builtinParams, 0, newParms, parms.length, builtinParams.length);
		}
		return Utils.replaceVariables(filterValue, convertToKeyValuePair(newParms), true);
	}

	/**
	 * The title comes from the expanded value and the description is used unexpanded; a missing
	 * one leaves the current text in place.
	 */
	private void setTitle(Properties param) {
		String desc = param.getProperty("description");
		String value = replaceParameters(param.getProperty("value"));
		if (value != null)
			setTitle(value);
		if (desc != null)	
			setDescription(desc);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Initialise if it hasn't already been done
		if (visible) {
			// The first showing builds the gadgets; after that, completion depends on
			// isPageComplete's error check.
			init();
			setPageComplete(true);
			form.reflow(true);
		}

		// Sub pages show their page name as description; the top page keeps its own.
		setDescription(pageName == null ? getDescription() : pageName);

		
		// Now superClass
		super.setVisible(visible);
	}


	/**
	 * Returns the message of the ValidateGadget stored under "gadgetValidator", or null when the
	 * gadget has none.
	 */
	private static String validate(GadgetData gadget)
	{
		Object v = gadget.getData("gadgetValidator");
		if (v instanceof ValidateGadget) {
			ValidateGadget validator = (ValidateGadget) v;
			return validator.validate();
		}
		return null;
	}


	/**
	 * Returns the first error in array order, or null when every gadget passes.
	 */
	public String validate(GadgetData[] dlgData)
	{
		String msg = null;
		for (GadgetData gadget : dlgData) {
			String err = validate(gadget);
			if (err != null) {
				msg = err;
				break;
			}
		}
		return msg;
	}
}
