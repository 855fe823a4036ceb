package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.IVendorPackageListener;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.VendorPackageSelector;
import com.fenvavio.config.database.partssupport.AbstractChipConfigurationDatabase;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.utils.dialogs.LPCWizardPage;
import com.fenvavio.utils.gui.SWTUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Allow user to select target configuration - i.e. target MCU selection
 * If a default is provided in the Scripting file this is defaulted in the UI
 * We may also use the PARAM_chip_filter to do a text filter on the selection list
 * - note specifying this can override the default
 * Ability to turn this part of wizard off using the "NoTargetSelect" option in the script
 * 
 * 
 */
public class ImportTargetConfigPage extends LPCWizardPage {
	/**
	 * HashMap gives no fixed order, so selectors are visited in no particular sequence.
	 */
	private Map<VendorPackageSelector, Section> vpsList = new HashMap<VendorPackageSelector, Section>();
	private final TargetConfig targetConfig = new TargetConfig();
	private final IImportXMLParams xmlParams;

	/**
	 * Import target configuration page
	 * @param title title (normally XML file we are importing)
	 * @param vendor default vendor or null
	 * @param chip default chip or null
	 * @param xmlParams the XML parameters
	 */
	public ImportTargetConfigPage(String title, String vendor, String chip, IImportXMLParams xmlParams) {
		super("TargetConfigPage");
		ChipVendor vendorPackage = PartSupportConfiguration.getInstance().findChipVendor(vendor, chip, ChipVendorDatabase.class);
		if (vendorPackage == null) { // no part preset: the first part of the part database
			// With no matching vendor and chip, the first chip of the first part database becomes
			// the default target.
			vendorPackage = PartSupportConfiguration.getInstance().getChipVendorDatabases()[0].getChipVendors().get(0);
		}
		if (vendorPackage != null) {
			targetConfig.setVendorPackage(vendorPackage);
		}
		this.xmlParams = xmlParams;
		// Stays incomplete until initialise runs on the first showing of the page.
		setPageComplete(false);
		setTitle(title);
		setDescription("Select the target MCU");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite simpleContainer = SWTUtils.createStandardComposite(parent, 1);
		Composite mainComp = createForm(simpleContainer, "MCUXpresso IDE Part Support");
		
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		mainComp.setLayout(layout);
		mainComp.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
				
		for (AbstractChipConfigurationDatabase db : PartSupportConfiguration.getInstance().getChipVendorDatabases()) {
			Section s = toolkit.createSection(mainComp, Section.TITLE_BAR|Section.DESCRIPTION|Section.TWISTIE|Section.EXPANDED);
			s.addExpansionListener(new ExpansionAdapter() {				 
				public void expansionStateChanged(ExpansionEvent e) {
					// Without a reflow, the form keeps the size it had before the section opened
					// or closed.
					form.reflow(true);
				}
			});
 			
			TableWrapData twd = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL);
			// Caps a section's height at 380 pixels. A colspan of 2 spans both columns of the
			// layout.
			twd.maxHeight = 380;
			twd.colspan = 2;
			s.setLayoutData(twd);
			s.setText(db.getName());
			s.setDescription(db.getDescription());
			// Sections start collapsed. Initialise expands the one holding the current target.
			s.setExpanded(false);

			Composite sectionClient = toolkit.createComposite(s);
			sectionClient.setLayout(new GridLayout());
			sectionClient.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
			final VendorPackageSelector vps = new VendorPackageSelector(sectionClient, db);
			vps.addTargetChangedListener(new IVendorPackageListener(){
				@Override
				public void selectionChanged(ChipVendor chip) {
					// Only one selector across all databases keeps a selection; targetConfig holds
					// whichever chip was picked last.
					deselect(vps);
					targetConfig.setVendorPackage(chip);
				}
			});

			// Maps each selector to its section so initialise can expand the right section.
			vpsList.put(vps, s);
			s.setClient(sectionClient);
		}
		setControl(simpleContainer);
	}

	/**
	 * Clears the selection of every selector other than the given one
	 * @param selected the selector that keeps its selection
	 */
	protected void deselect(VendorPackageSelector selected) {
		for (VendorPackageSelector vps : vpsList.keySet()) {
			if (!vps.equals(selected)) {
				vps.setSelection(StructuredSelection.EMPTY);
			}
		}		
	}
	/**
	 * @return the targetConfig
	 */
	public TargetConfig getTargetConfig() {
		return targetConfig;
	}

	/**
	 * @return the chip
	 */
	public ChipVendor getChip() {
		return targetConfig.getVendorPackage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) { 
			initialise();
		}
	}

	/**
	 * Runs on every showing of the page, so script defaults re-apply and overwrite any selection
	 * the user made before leaving the page. Both PARAM_default_chip and PARAM_default_vendor must
	 * be set for the default to change.
	 */
	private void initialise() {
		String targetPattern = null;
		if (xmlParams != null) {
			String chip = xmlParams.getParameterValue("PARAM_default_chip");
			String vendor = xmlParams.getParameterValue("PARAM_default_vendor");
			if ((chip != null) && (vendor != null)) {
				ChipVendor vendorPackage = PartSupportConfiguration.getInstance().findChipVendor(vendor, chip, ChipVendorDatabase.class);
				if (vendorPackage != null) {
					targetConfig.setVendorPackage(vendorPackage);
				}
			}
			targetPattern = xmlParams.getParameterValue("PARAM_chip_filter");
		}


		// TODO - support user selecting other package
		// As we can change the package of ChipVendor we need a better way of doing this
	
		for (Map.Entry<VendorPackageSelector, Section> entry : vpsList.entrySet()) {
			VendorPackageSelector vps = entry.getKey();
			vps.setInput(new Object[0]);
			ChipVendor vendorPackage = targetConfig.getVendorPackage();
			ChipVendor chipVendor = vps.getDataBase().findChipVendor(vendorPackage.getVendor(), vendorPackage.getChip());
			if (chipVendor != null) {
				vps.setSelection(chipVendor);
				// Only sections whose database holds the current target are expanded. Reflow is
				// needed so the form resizes to the opened section.
				entry.getValue().setExpanded(true);
				form.reflow(true);
			}
			// The filter is set after the selection, so a PARAM_chip_filter pattern can hide the
			// defaulted chip.
			vps.setTargetFilter(targetPattern);
		}
		setPageComplete(true);		
	}


	/**
	 * @return the package named by the import script, or null
	 */
	private String getPackageFromScript() {
		String pkg = null;
		IWizard wiz = getWizard();
		if (wiz instanceof ImportXMLScriptWizard) {
			ImportDetails details = ((ImportXMLScriptWizard)wiz).getImportDetails();
			if (details != null){
				pkg = details.getPackage();
			}
		}
		return pkg;
	}


	/**
	 * @return true if we don't need to show this page
	 */
	private boolean isNoTargetSelect()
	{
		String[] opts = null;
		IWizard wiz = getWizard();
		if (wiz instanceof ImportXMLScriptWizard) {
			ImportDetails details = ((ImportXMLScriptWizard)wiz).getImportDetails();
			opts = details.getOptions();
			for (String opt : opts)
			{
				// The option name is matched without regard to case.
				if ("NoTargetSelect".equalsIgnoreCase(opt))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public boolean shouldPageBeDisplayed(){
		String pkg = getPackageFromScript();
		// The page is shown only when the script names a package and does not set the
		// NoTargetSelect option.
		if (pkg == null) {
			return false;
		}
		
		if (isNoTargetSelect()) {
			return false;
		}
		
		return true;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// A page that is not shown reports complete, so it never blocks the wizard from finishing.
		if (!shouldPageBeDisplayed()) {
			return true;
		}
		return super.isPageComplete();
	}

	/**
	 * Assumes the page belongs to an ImportXMLScriptWizard.
	 */
	public IWizardPage getNextPage(){
		// the wizard decides which page follows this one
		return ((ImportXMLScriptWizard)getWizard()).getNextPage(this);
	}
}
