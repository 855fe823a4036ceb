/* Stand-in for Eclipse CDT's ITool: a tool (compiler, assembler, linker) of a configuration and its options. */
package org.eclipse.cdt.managedbuilder.core;

public interface ITool {
	int FILTER_C = 0;
	int FILTER_CC = 1;
	int FILTER_BOTH = 2;

	String getName();

	int getNatureFilter();

	IOption[] getOptions();

	/** The tool's option that derives from the option definition of that id, or null. */
	IOption getOptionBySuperClassId(String optionId);

	/** The tool's own instance of the option, the one that holds its value in this configuration. */
	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;
}
