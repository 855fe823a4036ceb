package com.fenvavio.config.database.partssupport;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.ConfigMemory;
import com.fenvavio.config.database.TargetConfig;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The installed part databases: the parts file shipped with the plug-in (data/parts.xml), and those that projects
 * bring. A parts file is &lt;parts name description&gt; with &lt;vendor name&gt; children holding &lt;chip name
 * core&gt; elements, each with the &lt;memory name type location size&gt; regions of its memory map.
 */
public class PartSupportConfiguration {
	private static final String PARTS_FILE = "data/parts.xml"; //$NON-NLS-1$
	private static PartSupportConfiguration instance;

	private final List<AbstractChipConfigurationDatabase> databases = new CopyOnWriteArrayList<>();

	/**
	 * @return the single instance, with the shipped parts loaded
	 */
	public static synchronized PartSupportConfiguration getInstance() {
		if (instance == null) {
			instance = new PartSupportConfiguration();
			URL url = FrameworkUtil.getBundle(PartSupportConfiguration.class).getEntry(PARTS_FILE);
			try (InputStream in = url.openStream()) {
				instance.databases.add(read(in));
			} catch (Exception e) {
				ILog.of(PartSupportConfiguration.class).error("Cannot read the parts " + PARTS_FILE, e); //$NON-NLS-1$
			}
		}
		return instance;
	}

	/**
	 * @param vendor the vendor, null for any
	 * @param chip   the chip
	 * @param kind   the kind of part wanted
	 * @return the first part of that vendor and name and kind, null if there is none
	 */
	public <T extends ChipVendor> T findChipVendor(String vendor, String chip, Class<T> kind) {
		if (chip == null) {
			return null;
		}
		for (AbstractChipConfigurationDatabase db : databases) {
			ChipVendor cv = db.findChipVendor(vendor, chip);
			if (kind.isInstance(cv)) {
				return kind.cast(cv);
			}
		}
		return null;
	}

	/**
	 * @return the installed part databases
	 */
	public AbstractChipConfigurationDatabase[] getChipVendorDatabases() {
		return databases.toArray(new AbstractChipConfigurationDatabase[0]);
	}

	/**
	 * Reads again the targets of the open projects (after projects were imported): each takes its part's memory map
	 * if it has none.
	 */
	public void refreshProjects() {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			TargetConfig tc = TargetConfig.findTargetConfig(project.getName());
			if (tc != null) {
				tc.refreshTargetCache();
			}
		}
	}

	/**
	 * Adds the parts of a parts file.
	 * 
	 * @return its database, null if it has no parts
	 */
	public AbstractChipConfigurationDatabase addDatabase(File partsFile) throws Exception {
		try (InputStream in = partsFile.toURI().toURL().openStream()) {
			AbstractChipConfigurationDatabase db = read(in);
			if (db.isEmpty()) {
				return null;
			}
			databases.add(0, db);
			return db;
		}
	}

	private static AbstractChipConfigurationDatabase read(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		List<ChipVendor> chips = new ArrayList<>();
		NodeList vendors = root.getElementsByTagName("vendor"); //$NON-NLS-1$
		for (int v = 0; v < vendors.getLength(); v++) {
			Element vendor = (Element) vendors.item(v);
			NodeList list = vendor.getElementsByTagName("chip"); //$NON-NLS-1$
			for (int c = 0; c < list.getLength(); c++) {
				Element chip = (Element) list.item(c);
				chips.add(new ChipVendorDatabase(vendor.getAttribute("name"), chip.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						chip.getAttribute("core"), ConfigMemory.fromXML(chip))); //$NON-NLS-1$
			}
		}
		return new AbstractChipConfigurationDatabase(root.getAttribute("name"), root.getAttribute("description"), chips) { //$NON-NLS-1$ //$NON-NLS-2$
		};
	}
}
