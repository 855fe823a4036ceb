package com.fenvavio.quickstart.views.helpers;

/**
 * Information about the memory configuration file to merge or delete.
 * 
 */
public class MemoryConfigOptionValue extends ImportOptionValue {

	private final String delete;
	private final boolean merge;

	public MemoryConfigOptionValue(String filename, String delete, String merge) {
		super(filename);
		this.delete = delete;
		this.merge = Boolean.parseBoolean(merge);
	}

	/**
	 * @return the delete
	 */
	public String getDelete() {
		return delete;
	}

	/**
	 * @return the merge
	 */
	public boolean isMerge() {
		return merge;
	}
}
