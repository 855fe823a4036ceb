/* Stand-in for Eclipse CDT's ProcessArgument: one argument of a template process, a simple value,
 * an array of simple values or an array of complex values (each an array of arguments). */
package org.eclipse.cdt.core.templateengine.process;

/**
 * Unlike CDT's ProcessArgument, an argument here has no name.
 */
public class ProcessArgument {
	private final String simpleValue;
	private final String[] simpleArrayValue;
	private final ProcessArgument[][] complexArrayValue;

	public ProcessArgument(String simpleValue) {
		this(simpleValue, null, null);
	}

	public ProcessArgument(String[] simpleArrayValue) {
		this(null, simpleArrayValue, null);
	}

	public ProcessArgument(ProcessArgument[][] complexArrayValue) {
		this(null, null, complexArrayValue);
	}

	private ProcessArgument(String simple, String[] simpleArray, ProcessArgument[][] complexArray) {
		simpleValue = simple;
		simpleArrayValue = simpleArray;
		complexArrayValue = complexArray;
	}

	public String getSimpleValue() {
		return simpleValue;
	}

	public String[] getSimpleArrayValue() {
		return simpleArrayValue;
	}

	public ProcessArgument[][] getComplexArrayValue() {
		return complexArrayValue;
	}
}
