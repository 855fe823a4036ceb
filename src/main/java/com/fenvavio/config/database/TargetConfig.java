package com.fenvavio.config.database;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.config.database.partssupport.AbstractChipConfigurationDatabase;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The MCU target of a project: its vendor package (vendor and chip), memory map, flash driver and free-form
 * attributes. Saved with the project (in its project preferences).
 */
public class TargetConfig {
	private static final String NODE = "com.fenvavio.config"; //$NON-NLS-1$
	private static final String VENDOR = "vendor"; //$NON-NLS-1$
	private static final String CHIP = "chip"; //$NON-NLS-1$
	private static final String PART = "part"; //$NON-NLS-1$
	private static final String MEMORY = "memory"; //$NON-NLS-1$
	private static final String FLASH_DRIVER = "flashDriver"; //$NON-NLS-1$
	private static final String MAP = "map."; //$NON-NLS-1$
	/**
	 * Targets cached by project name. The resource listener removes entries while other threads
	 * may be looking them up.
	 */
	private static final Map<String, TargetConfig> CONFIGS = new ConcurrentHashMap<>();

	static {
		// a deleted or closed project's target is read again from a project of that name
		ResourcesPlugin.getWorkspace().addResourceChangeListener(e -> CONFIGS.remove(e.getResource().getName()),
				IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE);
	}

	private final String projectName;
	private String vendor;
	private String chip;
	private final ConfigInfo configInfo = new ConfigInfo(null, null);
	private final Map<String, String> map = new HashMap<>();

	/**
	 * An empty target, in memory only.
	 */
	public TargetConfig() {
		// With no project name, save(null, ...) writes nothing, and the target is never cached.
		this.projectName = null;
	}

	/**
	 * The target of the project: read from the project if it has one, else empty; found by
	 * {@link #findTargetConfig(String)} from now on.
	 */
	public TargetConfig(String projectName) {
		this.projectName = projectName;
		// A project with no saved target gives a null vendor and chip, no flash driver and an
		// empty memory map.
		IEclipsePreferences node = node(projectName);
		vendor = node.get(VENDOR, null);
		chip = node.get(CHIP, null);
		setFlashDriver(node.get(FLASH_DRIVER, null));
		setMemoryConfig(node.get(MEMORY, "")); //$NON-NLS-1$
		try {
			for (String key : node.keys()) {
				// Free-form attributes are stored as "map.<key>". For example, "map.boardId" comes
				// back as the key "boardId".
				if (key.startsWith(MAP)) {
					map.put(key.substring(MAP.length()), node.get(key, null));
				}
			}
		} catch (BackingStoreException e) {
			// If reading the keys fails, the attributes may be incomplete, but the target is still
			// cached.
			ILog.of(getClass()).error(e.getMessage(), e);
		}
		// Cached even when the project had no saved target, so later lookups return this object.
		// It replaces any earlier target of that name.
		CONFIGS.put(projectName, this);
	}

	/**
	 * @return the target of the open project of that name, null if the project is unknown or has none
	 */
	public static TargetConfig findTargetConfig(String projectName) {
		// A closed or missing project gives null, even if a cached target of that name exists.
		if (projectName == null || projectName.isEmpty() || !project(projectName).isAccessible()) {
			return null;
		}
		TargetConfig tc = CONFIGS.get(projectName);
		// An uncached project is read only if it has a saved chip. Otherwise the result is null
		// and nothing is cached.
		if (tc == null && node(projectName).get(CHIP, null) != null) {
			tc = new TargetConfig(projectName);
		}
		return tc;
	}

	/**
	 * @return the vendor that new projects are made for
	 */
	public static String getVendorPref() {
		return InstanceScope.INSTANCE.getNode(NODE).get(VENDOR, null);
	}

	/**
	 * @return the part that new projects are made for
	 */
	public static String getPackagePref() {
		return InstanceScope.INSTANCE.getNode(NODE).get(PART, null);
	}

	/**
	 * @return the part of the project, null if it has none or the part is unknown
	 */
	public ChipVendor getVendorPackage() {
		// Only the chip decides whether a lookup happens. The vendor is passed as stored, which
		// may be null.
		return chip == null ? null : PartSupportConfiguration.getInstance().findChipVendor(vendor, chip, ChipVendorDatabase.class);
	}

	/**
	 * @return the processor core of the project's part, e.g. cm4; null if it has no known part
	 */
	public String getCore() {
		ChipVendor cv = getVendorPackage();
		return cv == null ? null : cv.getCore();
	}

	/**
	 * Makes the part the project's, with the part's memory map.
	 */
	public void setVendorPackage(ChipVendor cv) {
		vendor = cv.getVendor();
		chip = cv.getChip();
		// Setting a part drops any edited memory map in favour of the part's own map. A part
		// without a memory map leaves the map empty.
		setMemoryConfig(ConfigMemory.toXML(cv.getMemory()));
	}

	/**
	 * @return the target's editable memory and flash configuration
	 */
	public InfoListDB getInfolistDB() {
		return new InfoListDB(configInfo);
	}

	/**
	 * Replaces the memory map by the one of the XML (a &lt;memoryConfiguration&gt; element, or "").
	 */
	public void setMemoryConfig(String xml) {
		// The map is cleared in place before parsing, so XML that cannot be parsed leaves it empty
		// rather than unchanged.
		ConfigMemory memory = configInfo.getConfigMemory();
		memory.getRegions().clear();
		if (xml != null && !xml.isBlank()) {
			try {
				ConfigMemory.fromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement())
						.getRegions().forEach(memory::put);
			} catch (Exception e) {
				ILog.of(getClass()).error("Invalid memory configuration", e); //$NON-NLS-1$
			}
		}
	}

	public void setFlashDriver(String flashDriver) {
		configInfo.setFlashDriver(flashDriver);
	}

	/**
	 * Adds the parts of a chip description file (a parts file) to the part databases.
	 * 
	 * @return the database of the file's parts, null if there is no file or it has no parts
	 */
	public AbstractChipConfigurationDatabase addChipEntry(String chipDescriptionFile) throws Exception {
		// A null or empty name means there is no file. It returns null and leaves the databases
		// unchanged.
		if (chipDescriptionFile == null || chipDescriptionFile.isEmpty()) {
			return null;
		}
		return PartSupportConfiguration.getInstance().addDatabase(new File(chipDescriptionFile));
	}

	/**
	 * Takes the memory map of the project's part when the project has none yet (after a part was added).
	 */
	public void refreshTargetCache() {
		ChipVendor cv = getVendorPackage();
		// Only an empty memory map is replaced, so a map the user edited is kept.
		if (cv != null && configInfo.getConfigMemory().getRegions().isEmpty()) {
			setVendorPackage(cv);
		}
	}

	/**
	 * @return the free-form attributes (boardId, ...), saved with the target
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Saves the target with its project.
	 * 
	 * @param otherProject the project to save it with instead of its own, null for its own
	 * @param monitor      progress, may be null
	 */
	public void save(String otherProject, IProgressMonitor monitor) {
		// otherProject writes this target's values into that project's preferences. The target
		// stays cached under its own name.
		String name = otherProject != null ? otherProject : projectName;
		if (name == null) {
			return;
		}
		IEclipsePreferences node = node(name);
		// put removes a key whose value is null or empty, so a cleared field does not keep its old
		// saved value.
		put(node, VENDOR, vendor);
		put(node, CHIP, chip);
		put(node, MEMORY, ConfigMemory.toXML(configInfo.getConfigMemory()));
		put(node, FLASH_DRIVER, configInfo.getFlashDriver());
		map.forEach((k, v) -> put(node, MAP + k, v));
		try {
			for (String key : node.keys()) {
				// Attributes no longer in the map are deleted from the store. For example,
				// dropping "boardId" removes "map.boardId".
				if (key.startsWith(MAP) && !map.containsKey(key.substring(MAP.length()))) {
					node.remove(key);
				}
			}
			// flush writes the node to its backing store, so the values outlast the session.
			node.flush();
		} catch (BackingStoreException e) {
			ILog.of(getClass()).error("Cannot save the target of " + name, e); //$NON-NLS-1$
		}
		if (monitor != null) {
			// One unit of work per save, whether or not it succeeded.
			monitor.worked(1);
		}
	}

	private static void put(IEclipsePreferences node, String key, String value) {
		// Empty values are removed rather than stored, so they read back as absent (null).
		if (value == null || value.isEmpty()) {
			node.remove(key);
		} else {
			node.put(key, value);
		}
	}

	private static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static IEclipsePreferences node(String projectName) {
		return new ProjectScope(project(projectName)).getNode(NODE);
	}
}
