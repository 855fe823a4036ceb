package com.fenvavio.quickstart.views.helpers;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a file with each ${key} of the variables replaced by its value.
 */
public class FileInputStreamFilter extends PatternedFilterInputStream {
	private static ImportGrep[] toGreps(Properties vars) {
		return vars.stringPropertyNames().stream()
				.map(key -> new ImportGrep(Pattern.quote("${" + key + '}'), Matcher.quoteReplacement(vars.getProperty(key)))) //$NON-NLS-1$
				.toArray(ImportGrep[]::new);
	}

	/**
	 * @param path the file to read
	 * @param vars the variables to replace
	 */
	public FileInputStreamFilter(String path, Properties vars) throws IOException {
		super(new File(path), toGreps(vars));
	}
}
