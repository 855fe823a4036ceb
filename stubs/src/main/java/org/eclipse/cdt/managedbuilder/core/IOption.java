/* Stand-in for Eclipse CDT's IOption: an option of a tool; enumerated values are held as enum ids. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {
	String getId();

	String getBaseId();

	Object getValue();

	String getEnumName(String enumId) throws BuildException;

	String getEnumeratedId(String name) throws BuildException;

	String[] getDefinedSymbols() throws BuildException;
}
