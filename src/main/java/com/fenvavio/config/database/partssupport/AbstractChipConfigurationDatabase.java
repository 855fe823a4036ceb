package com.fenvavio.config.database.partssupport;

import com.fenvavio.config.database.ChipVendor;

import java.util.List;

/**
 * A database of parts: the chips of some vendors.
 */
public abstract class AbstractChipConfigurationDatabase {
	private final String name;
	private final String description;
	private final List<ChipVendor> chips;

	protected AbstractChipConfigurationDatabase(String name, String description, List<ChipVendor> chips) {
		this.name = name;
		this.description = description;
		this.chips = chips;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the parts of the database
	 */
	public List<ChipVendor> getChipVendors() {
		return chips;
	}

	/**
	 * @param vendor the vendor, null for any
	 * @param chip   the chip
	 * @return the part, null if the database has none of that name (or chip is null)
	 */
	public ChipVendor findChipVendor(String vendor, String chip) {
		for (ChipVendor cv : chips) {
			if (cv.getChip().equalsIgnoreCase(chip) && (vendor == null || cv.getVendor().equalsIgnoreCase(vendor))) {
				return cv;
			}
		}
		return null;
	}

	boolean isEmpty() {
		return chips.isEmpty();
	}
}
