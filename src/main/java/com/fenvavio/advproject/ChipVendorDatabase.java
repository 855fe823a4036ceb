package com.fenvavio.advproject;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.ConfigMemory;

/**
 * A part of the MCU part database, the kind of part that projects are made for.
 */
public class ChipVendorDatabase extends ChipVendor {
	public ChipVendorDatabase(String vendor, String chip, String core, ConfigMemory memory) {
		super(vendor, chip, core, memory);
	}
}
