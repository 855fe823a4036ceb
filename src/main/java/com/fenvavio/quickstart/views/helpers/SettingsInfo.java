package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SettingsInfo {
	static class FixupKeyValue {
		String key;
		String value;

		FixupKeyValue(final String key, final String value) {
			this.key = key;
			this.value = value;
		}
	}

	static class FixupDetail {
		String conditionId;
		Pattern conditionValue;
		FixupKeyValue fixup[];

		FixupDetail(final String conditionId, final Pattern conditionValue, FixupKeyValue[] fixup) {
			this.conditionId = conditionId;
			this.conditionValue = conditionValue;
			this.fixup = fixup;
		}
	}

	FixupDetail fixups[] = { new FixupDetail("linker.script", null,
			new FixupKeyValue[] { new FixupKeyValue("compiler.c.header", "Newlib"),
					new FixupKeyValue("cpp.compiler.c.header", "Newlib") }) };

	private final SettingsDetail[] details;

	/**
	 * Constructor SettingsInfo Creates Settings based on all options from the import
	 * 
	 * @param props - props on option from user settings
	 */
	public SettingsInfo(final ImportDetailsElement[] props) {
		final ArrayList<SettingsDetail> list = new ArrayList<SettingsDetail>();
		// add all the "settings"
		for (final ImportDetailsElement prop : props) {
			final String id = prop.getProperty("id");
			addDetail(list, id, prop, null);
		}

		this.details = new SettingsDetail[list.size()];
		list.toArray(this.details);
	}

	/**
	 * Add a new detail for the given id to the list, logging unknown ids.
	 */
	private static void addDetail(final ArrayList<SettingsDetail> list, final String id,
			final ImportDetailsElement props, ImportOptionValue[] value) {
		final OptionInfo info = SettingsUtils.findInfo(id);

		if (info != null) {
			final SettingsDetail detail = (value == null) ? new SettingsDetail(info, props )
					: new SettingsDetail(info, props, value );

			list.add(detail);
		} else {
			Activator.getDefault().log(String.format("Unknown settings id %1$s", id), null);
		}
	}

	/**
	 * Return all details, regardless of key Returns all the detail if any for any
	 * key
	 *
	 * @return all the details
	 */
	public SettingsDetail[] getDetails() {
		return this.details;
	}

	public Iterator<SettingsDetail> getIterator() {
		return Arrays.asList(this.details).iterator();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final SettingsDetail detail : this.details) {
			sb.append(detail.toString());
			sb.append(';');
		}
		sb.append('\n');
		return sb.toString();
	}

}
