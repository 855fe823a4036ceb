package com.fenvavio.quickstart.utils;

/**
 *	Holds data for quick start entry refresh
 */
public record QSEntryRefreshData(String id, Object data) {
	
	public static final String QS_ENTRY_REFRESH_TOPIC = "qsEntryRefresh";
	
}
