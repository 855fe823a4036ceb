package com.fenvavio.quickstart.views.helpers;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * JAVA representation of the properties for one specific setting
 * 
 * A single import can have multiple settings.
 * 
 * A SettingsDetail is created from the ImportDetailsElement for one settings
 * from the import. Each of these creates one SettingsDetail.
 * 
 */
public class SettingsDetail {
	OptionInfo info;

	private static final String PROP_PATH = "path";
	private static final String PROP_BUILD_TYPE = "buildType";
	private static final String PROP_MODE = "mode";

	String path;
	String buildType;
	int settingsMode;
	ImportOptionValue[] values;

	/**
	 * The sub settings within a single settings for the import
	 */
	public static class SubSettings {
		private final String id;
		private final String[] subValues;

		SubSettings(final String id, final String[] values) {
			this.id = id;
			this.subValues = values;
		}

		public String getId() {
			return this.id;
		}

		public String[] getValues() {
			return this.subValues;
		}

	}
	SubSettings[] subSettings;

	private static final String EMPTY_STRING = "";

	/**
	 * These must match info.getOptionType(); any other value leaves values unset in setValue.
	 */
	public static final int OPTION_TYPE_STRINGLIST = 0;
	public static final int OPTION_TYPE_STRING = 1;
	public static final int OPTION_TYPE_ENUM = 2;
	public static final int OPTION_TYPE_BOOLEAN = 3;
	public static final int OPTION_TYPE_OPTIONLIST = 4;
	public static final int OPTION_TYPE_UNKNOWN = -1;

	/**
	 * Return the details for a given id from the given settings
	 * 
	 * The id matches the id from the extension point
	 * 
	 * @param settings  The settings for a given import
	 * @param id        The id from the extension point
	 * 
	 * @return The details for ONLY the given id
	 */
	public static SettingsDetail[] findSettingsDetail(final ImportDetails settings, final String id) {
		final ArrayList<SettingsDetail> list = new ArrayList<SettingsDetail>();
		final SettingsUtils utils = new SettingsUtils(settings);
		final Iterator<SettingsDetail> iterate = utils.getDetailsIterator();
		while (iterate.hasNext()) {
			final SettingsDetail detail = iterate.next();
			// Null entries are skipped and ids must match exactly; no match yields an empty array,
			// never null.
			if ((detail != null) && detail.getId().equals(id)) {
				list.add(detail);
			}
		}

		final SettingsDetail[] details = new SettingsDetail[list.size()];
		list.toArray(details);
		return details;
	}

	/**
	 * Constructor SettingsDetail
	 * 
	 * @param info  description from the extension point for this
	 *              <code>OPTIONS</code>
	 * @param props details from an import for this OPTIONS
	 */
	public SettingsDetail(final OptionInfo info, final ImportDetailsElement props) {
		// Path defaults to an empty string, but build type and mode stay null when absent.
		this(info, props.getProperty(PROP_BUILD_TYPE), props.getProperty(PROP_PATH, EMPTY_STRING),
				props.getProperty(PROP_MODE), props.getValues());
	}

	/**
	 * Constructor SettingsDetail using the given values instead of the values
	 * of the import element.
	 * 
	 * @param info
	 */
	public SettingsDetail(final OptionInfo info, final ImportDetailsElement props, ImportOptionValue[] valueData) {
		this(info, props.getProperty(PROP_BUILD_TYPE), props.getProperty(PROP_PATH, EMPTY_STRING),
				props.getProperty(PROP_MODE), valueData);
	}
	
	/**
	 * Constructor SettingsDetail for a "virtual" SettingsDetail not associated with
	 * a project import.
	 * 
	 * @param info
	 */
	public SettingsDetail(final OptionInfo info, ImportOptionValue[] valueData) {
		// A virtual detail has no build type or path, and its mode string "true" is passed through
		// info.mapMode instead of falling back to info.getMode().
		this(info, null, null, Boolean.TRUE.toString(), valueData);
	}
	
	private SettingsDetail(final OptionInfo info, final String buildType, final String path, final String modeString,
			ImportOptionValue[] value) {
		this.info = info;
		this.buildType = buildType;
		this.path = path;
		// A missing mode property falls back to the default mode from the extension point.
		if (modeString == null) {
			this.settingsMode = info.getMode();
		} else {
			this.settingsMode = info.mapMode(modeString);
		}

		// Values are stored according to the option type; an unknown type leaves values null,
		// which toString tolerates.
		this.setValue(value);
		// add any sub-settings per OPTION_ID
		final ArrayList<SubSettings> subs = new ArrayList<SubSettings>();
		final IConfigurationElement[] kids = info.getChildren();
		if (kids != null && kids.length > 0) {
			for (final IConfigurationElement kid : kids) {
				final String name = kid.getName();
				// Element names are matched case-insensitively; other children are ignored.
				if (name.equalsIgnoreCase("Setting")) {
					final String subId = kid.getAttribute("id");
					final IConfigurationElement[] grandkids = kid.getChildren();
					final ArrayList<String> vals = new ArrayList<String>();
					for (final IConfigurationElement grandkid : grandkids) {
						final String childName = grandkid.getName();
						if (childName.equalsIgnoreCase("value")) {
							vals.add(grandkid.getValue());
						}
					}

					// A Setting with no value children gets an empty array, and its id is null if
					// the attribute is missing.
					subs.add(new SubSettings(subId, vals.toArray(new String[vals.size()])));
				}
			}

		}

		this.subSettings = subs.toArray(new SubSettings[subs.size()]);
	}

	/**
	 * The original value object is returned unchanged when no quoting is needed; otherwise a new
	 * one wraps the value in double quotes.
	 */
	private static ImportOptionValue addQuotes(final ImportOptionValue arg) {
		if (needsQuotes(arg.getValue())) {
			final StringBuilder sb = new StringBuilder();
			sb.append('"');
			sb.append(arg.getValue());
			sb.append('"');
			return new ImportOptionValue(arg, sb.toString());
		}
		return arg;
	}

	private static ImportOptionValue[] addQuotes(final ImportOptionValue[] arg) {
		final ImportOptionValue[] newArg = new ImportOptionValue[arg.length];
		for (int i = 0; i < arg.length; i++) {
			newArg[i] = addQuotes(arg[i]);
		}
		return newArg;
	}

	public String getBuildType() {
		return this.buildType;
	}

	public String getId() {
		return this.info.getId();
	}

	public String getLabel() {
		return this.info.getLabel();
	}

	public String getOptionId() {
		return this.info.getOptionId();
	}

	public int getOptionType() {
		return this.info.getOptionType();
	}

	public String getPath() {
		return this.path;
	}

	public int getSettingsMode() {
		return this.settingsMode;
	}

	public SubSettings[] getSubSettings() {
		return this.subSettings;
	}

	public ImportOptionValue[] getValues() {
		return this.values;
	}

	/**
	 * Quoting is needed when the value contains whitespace anywhere or starts with a variable
	 * reference "${".
	 */
	private static boolean needsQuotes(final String arg) {

		// TODO: token this more accurately, specifically for spaces between quotes
		if (arg.matches("^.*\\s.*$")) {
			return true;
		}

		// check for a variable reference TODO: need to properly parse
		// ${ref:somevariable}
		if (arg.startsWith("${")) {
			return true;
		}

		return false;
	}

	private void setValue(ImportOptionValue[] values) {
		switch (this.info.getOptionType()) {
		case OPTION_TYPE_STRINGLIST:
			// quote any - with white space
			this.values = addQuotes(values);
			break;
		case OPTION_TYPE_OPTIONLIST:
			this.values = values;
			break;
		case OPTION_TYPE_STRING: {
			// quote any - with white space
			// add option prefix to all string settings
			values = addQuotes(values);
			final String option = info.getOption();
			if( option == null) {
				this.values = values;
			} else {
				final ImportOptionValue[] newValues = new ImportOptionValue[values.length];
				for (int i = 0; i < values.length; i++) {
					// The prefix goes outside any quotes added above, so option "-D" with value "a
					// b" yields -D"a b".
					final StringBuilder sb = new StringBuilder(option);
					sb.append(values[i].getValue());
					// Each prefixed value is built from the combined string alone, unlike
					// addQuotes, which builds from the original value.
					newValues[i] = new ImportOptionValue(sb.toString());
				}
				this.values = newValues;	
			}
		}
			break;

		case OPTION_TYPE_ENUM:
			// enum values go in w/o added quotes.
			this.values = values;
			break;

		case OPTION_TYPE_BOOLEAN:
			// boolean values go in w/o added quotes.
			this.values = values;
			break;

		default:
			// do nothing
			break;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(this.info.toString());

		// Each value is followed by ';' and the whole line ends with a newline.
		for (final ImportOptionValue value : (this.values == null) ? new ImportOptionValue[0] : this.values) {
			sb.append(value);
			sb.append(';');
		}
		sb.append('\n');
		return sb.toString();
	}

}
