package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.utils.settings.MBSSettingsUtils;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Overridable option.
 * 
 */
public class OptionInfo {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * A type's index here is its OPTION_TYPE_* value, so this order must match those constants,
	 * e.g. "enum" at index 2.
	 */
	private static final String[] optionTypes = { "stringlist", "string", "enum", "boolean", "optionlist" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public static final int OPTION_TYPE_STRINGLIST = 0;
	public static final int OPTION_TYPE_STRING = 1;
	public static final int OPTION_TYPE_ENUM = 2;
	public static final int OPTION_TYPE_BOOLEAN = 3;
	public static final int OPTION_TYPE_OPTIONLIST = 4; // contains children specifying option and preference information for particular option values
	public static final int OPTION_TYPE_UNKNOWN = -1;

	private static final String MODE_APPEND = "append"; //$NON-NLS-1$
	private static final String MODE_REPLACE = "replace"; //$NON-NLS-1$
	private static final String MODE_PREPEND = "prepend"; //$NON-NLS-1$
	private static final String MODE_DELETE = "delete"; //$NON-NLS-1$
	private static final String MODE_ENUM_OVERIDE_DEFAULT = "enumOverideDefault"; //$NON-NLS-1$

	// Index of each mode name is its mode value
	private static String[] settingsModes = new String[5];
	static {
		// Each name is stored at the index of its MBSSettingsUtils constant, so the five constants
		// must be distinct values from 0 to 4 to fill the array.
		settingsModes[MBSSettingsUtils.MODE_APPEND] = MODE_APPEND;
		settingsModes[MBSSettingsUtils.MODE_REPLACE] = MODE_REPLACE;
		settingsModes[MBSSettingsUtils.MODE_PREPEND] = MODE_PREPEND;
		settingsModes[MBSSettingsUtils.MODE_ENUM_OVERRIDE_DEFAULT] = MODE_ENUM_OVERIDE_DEFAULT;
		settingsModes[MBSSettingsUtils.MODE_DELETE] = MODE_DELETE;
	}

	/**
	 * Option id.
	 */
	private final String id;

	/**
	 * Short information about option.
	 */
	private final String label;

	/**
	 * CDT option record id. One id may contain several option values.
	 */
	private final String optionId;

	/**
	 * CDT option value parameter name. Used to identify a particular option in
	 * the option record list.
	 */
	private final String option;

	private final int optionType;

	private final int mode;

	/** Elements under the option. */
	private final IConfigurationElement[] children;

	/**
	 * Initialize the information from the option properties.
	 * 
	 * @param props
	 *            Source properties defined in option reference.
	 */
	OptionInfo(SettingsMap props) {
		// Copy down the properties
		id = props.getProperty("id"); //$NON-NLS-1$
		label = props.getProperty("label"); //$NON-NLS-1$
		optionId = props.getProperty("option_id"); //$NON-NLS-1$
		option = props.getProperty("option"); //$NON-NLS-1$
		// A missing type becomes "" and maps to OPTION_TYPE_UNKNOWN; type names match ignoring
		// case.
		optionType = getOptionType(props.getProperty("type", EMPTY_STRING)); //$NON-NLS-1$
		mode = mapMode(props.getProperty("mode")); //$NON-NLS-1$
		children = props.getChildren();
	}

	/**
	 * @return the children
	 */
	public IConfigurationElement[] getChildren() {
		return children;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Same value as getId.
	 */
	public String getName() {
		return id;
	}
	
	
	/**
	 * Get the option element.
	 * 
	 * @return
	 */
	public String getOption() {
		return option;
	}

	/**
	 * Get the option ID
	 * @return
	 */
	public String getOptionId() {
		return optionId;
	}

	/**
	 * @return the optionType
	 */
	public int getOptionType() {
		return optionType;
	}

	/**
	 * Map a type name to its index.
	 * 
	 * @param type
	 *            Type as string.
	 * @return Integer representing it.
	 */
	private static int getOptionType(String type) {
		for (int i = 0; i < optionTypes.length; i++) {
			if (optionTypes[i].equalsIgnoreCase(type)) {
				return i;
			}
		}
		return OPTION_TYPE_UNKNOWN;
	}

	/**
	 * @param modeString
	 *            Mode name.
	 * @return Index of the mode.
	 */
	public int mapMode(String modeString) {
		// Matching ignores case; a null or unrecognised mode falls through to append.
		for (int i = 0; i < settingsModes.length; i++) {
			if (settingsModes[i].equalsIgnoreCase(modeString)) {
				return i;
			}
		}
		// None specified indicates append
		return MBSSettingsUtils.MODE_APPEND;
	}

	@Override
	public String toString() {
		return (String.format("id=%s, label=%s, optionId=%s, option=%s, type=%d, mode=%d\n", id, label, optionId, //$NON-NLS-1$
				option, optionType, mode));
	}

}
