package com.fenvavio.utils.config;

/**
 * What the running product supports.
 */
public interface IConfigurationSettings {
	/**
	 * @return true when the product supports the entry
	 */
	boolean isEntryVisible(IQSEntryInternal entry);
}
