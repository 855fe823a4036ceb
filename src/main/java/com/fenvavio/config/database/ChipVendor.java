package com.fenvavio.config.database;

/**
 * A part (chip) of a vendor, with its core and its default memory map.
 */
public class ChipVendor {
	private final String vendor;
	private final String chip;
	private final String core;
	private final ConfigMemory memory;

	public ChipVendor(String vendor, String chip, String core, ConfigMemory memory) {
		this.vendor = vendor;
		this.chip = chip;
		this.core = core;
		this.memory = memory;
	}

	public String getVendor() {
		return vendor;
	}

	public String getChip() {
		return chip;
	}

	/**
	 * @return the processor core, e.g. cm4
	 */
	public String getCore() {
		return core;
	}

	/**
	 * @return the part's default memory map
	 */
	public ConfigMemory getMemory() {
		return memory;
	}

	/**
	 * @return the name shown for the part
	 */
	public String getText() {
		return String.format("%s (%s)", chip, core); //$NON-NLS-1$
	}
}
