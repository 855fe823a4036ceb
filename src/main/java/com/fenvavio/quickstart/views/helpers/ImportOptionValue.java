/*
 * Wraps an import option's value with an optional option label and an array of parsed child
 * elements. Instances are immutable, so a new value is set by copying another instance. Child
 * values are read on demand by filtering the children by type.
 */
package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;
import java.util.Properties;

public class ImportOptionValue {
	private final String value;
	private final String option;
	private final Object[] kids;

	/**
	 * Maps each option to its value in the same order; a null array gives null, not an empty
	 * array.
	 */
	public static String[] getValues(ImportOptionValue[] opt) {
		if (opt == null) {
			return null;
		}
		String[] list = new String[opt.length];
		for (int i = 0; i < opt.length; i++) {
			list[i] = opt[i].getValue();
		}
		return list;
	}

	
	public ImportOptionValue(String value) {
		this(value, null, null);
	}
	
	
	/**
	 * @param original
	 * @param value
	 */
	public ImportOptionValue(ImportOptionValue original, String value) {
		// Only the value is replaced: the label and the same children array reference are taken
		// from original.
		this.value = value;
		option = original.option;
		kids = original.kids;
	}

	/**
	 * @param value
	 * @param option
	 * @param kids
	 */
	public ImportOptionValue(String value, String option, Object[] kids) {
		super();
		this.value = value;
		this.option = option;
		this.kids = kids;
	}

	/**
	 * @return the option
	 */
	public String getOption() {
		return option;
	}

	public String[] getChildValues(String type) {
		ArrayList<String> values = new ArrayList<String>();
		if (kids != null) {
			// Only Properties children holding a "characters" entry contribute; with no children
			// the result is an empty array.
			for (Object child : AbstractXMLElement.findType(kids, type)) {
				if (child instanceof Properties) {
					String val = ((Properties) child).getProperty("characters"); //$NON-NLS-1$ 
					if (val != null) {
						values.add(val);
					}
				}
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// For value "a" and option "b" this gives "a[b]"; a null option gives "a[]".
		StringBuilder sb = new StringBuilder(value);
		sb.append('[');
		if (option != null) {
			sb.append(option);
		}
		sb.append(']');
		return sb.toString();
	}
}
