package com.fenvavio.quickstart.views.helpers;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The "settings" for the import, which corresponds to the detailed options
 * 
 */
public class SettingsUtils {
	private final SettingsInfo settingsInfo;

	// OPTIONS as defined in the extension point
	private static OptionInfo[] optionInfo;
	private static final String EXTENSION_ID = "com.fenvavio.quickstart.maps";
	private static final String ELEMENT_ENTRY = "entry";

	static {
		// populate the options from the extension point
		final SettingsMap[] options = getOptionsMapFromExtension();
		SettingsUtils.optionInfo = new OptionInfo[options.length];
		for (int i = 0; i < options.length; i++) {
			SettingsUtils.optionInfo[i] = new OptionInfo(options[i]);
		}

	}

	// standard copy of property field with null check
	private static void copyProperty(final IConfigurationElement element, final SettingsMap prop, final String name) {
		final String value = element.getAttribute(name);
		if (value != null) {
			prop.setProperty(name, value);
		}
	}

	/**
	 * Locate any option info for the given settings id
	 * 
	 * @param id The unique setting id
	 *           
	 * @return The info for the setting, <code>null</code> if it does not exist.
	 */
	public static OptionInfo findInfo(final String id) {
		for (final OptionInfo element : optionInfo) {
			final String opt = element.getName();
			if (id.equals(opt)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Return a MAP of the options from the extension point
	 * 
	 * @return The options array
	 */
	private static SettingsMap[] getOptionsMapFromExtension() {
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IConfigurationElement[] extensions = reg.getConfigurationElementsFor(EXTENSION_ID);
		final SettingsMap[] props = new SettingsMap[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			final IConfigurationElement element = extensions[i];
			props[i] = new SettingsMap();
			props[i].setProperty("option_id", element.getAttribute("option_id"));
			props[i].setProperty("label", element.getAttribute("label"));
			props[i].setProperty("id", element.getAttribute("id"));
			props[i].setProperty("option", element.getAttribute("option"));
			copyProperty(element, props[i], "type");
			copyProperty(element, props[i], "mode");

			// add the children elements of the given MAP property
			props[i].setChildren(element.getChildren());
		}
		return props;
	}

	/**
	 * Constructor
	 * 
	 * @param projectDetails The project details from import
	 */
	public SettingsUtils(final ImportDetails projectDetails) {

		final ImportDetailsElement[] settings = projectDetails.getImportDetails();
		this.settingsInfo = new SettingsInfo(settings);
	}

	/**
	 * @return The settings details iterator
	 */
	public Iterator<SettingsDetail> getDetailsIterator() {
		if (this.settingsInfo != null) {
			return this.settingsInfo.getIterator();
		}
		return Arrays.asList(new SettingsDetail[0]).iterator();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final OptionInfo element : optionInfo) {
			sb.append(element.toString());
		}
		sb.append('\n');
		sb.append(this.settingsInfo.toString());
		sb.append('\n');
		return sb.toString();
	}
}
