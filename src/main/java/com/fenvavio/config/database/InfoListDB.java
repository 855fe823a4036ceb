package com.fenvavio.config.database;

/**
 * The editable target information of a project's configuration: its memory and flash configuration.
 */
public class InfoListDB {
	private final ConfigInfo configInfo;

	InfoListDB(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}
}
