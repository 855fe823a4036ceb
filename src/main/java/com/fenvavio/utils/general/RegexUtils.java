package com.fenvavio.utils.general;

/**
 * Glob patterns and regex macros.
 */
public class RegexUtils {
	/** A value of the form regex:PATTERN is a regex macro */
	private static final String REGEX_PREFIX = "regex:"; //$NON-NLS-1$

	/**
	 * @param glob a file pattern with * and ?, or a regex (it has .* or a backslash), or null
	 * @return the Java regex that matches what the glob matches; a regex or null as it is
	 */
	public static String replaceWildcards(String glob) {
		if (glob == null || glob.contains(".*") || glob.contains("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			return glob;
		}
		return glob.replace(".", "\\.").replace("*", ".*").replace("?", "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/**
	 * @return true if the value is a regex macro, regex:PATTERN
	 */
	public static boolean isRegexString(String value) {
		return value != null && value.startsWith(REGEX_PREFIX);
	}

	/**
	 * @return the pattern of a regex macro
	 */
	public static String getRegexString(String value) {
		return value.substring(REGEX_PREFIX.length());
	}
}
