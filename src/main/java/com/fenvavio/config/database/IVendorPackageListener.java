package com.fenvavio.config.database;

/**
 * Hears the part chosen in a {@link VendorPackageSelector}.
 */
public interface IVendorPackageListener {
	void selectionChanged(ChipVendor chip);
}
