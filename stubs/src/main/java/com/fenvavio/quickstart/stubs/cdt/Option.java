/* Part of the stand-in for Eclipse CDT's managed build (IOption): an option of a stand-in tool, either a list
 * (include paths, defined symbols, libraries, library paths) or an enumeration held as the id of its value. */
package com.fenvavio.quickstart.stubs.cdt;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;

public class Option implements IOption {
	public static final String INCLUDE_PATHS = "cdt.standin.option.include.paths"; //$NON-NLS-1$
	public static final String DEFINED_SYMBOLS = "cdt.standin.option.def.symbols"; //$NON-NLS-1$
	public static final String LIBRARIES = "cdt.standin.option.libs"; //$NON-NLS-1$
	public static final String LIBRARY_PATHS = "cdt.standin.option.lib.paths"; //$NON-NLS-1$
	public static final String C_LIBRARY = "cdt.standin.option.hdrlib"; //$NON-NLS-1$
	public static final String FPU = "cdt.standin.option.fpu"; //$NON-NLS-1$

	static final String[] C_LIBRARIES = { "Redlib (none)", "Redlib (nohost)", "Redlib (semihost)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Newlib (none)", "Newlib (nohost)", "Newlib (semihost)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"NewlibNano (none)", "NewlibNano (nohost)", "NewlibNano (semihost)" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	static final String[] FPUS = { "None", "FPv4-SP-D16 (Soft ABI)", "FPv4-SP-D16 (Hard ABI)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"FPv5-SP-D16 (Soft ABI)", "FPv5-SP-D16 (Hard ABI)", "FPv5-D16 (Soft ABI)", "FPv5-D16 (Hard ABI)" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String baseId;
	private final String id;
	private final String[] enumNames;
	private Object value;

	/** A list option when enumNames is null, else an enumeration; value is a String[] or an enum name. */
	Option(String baseId, String toolKey, Object value, String[] enumNames) {
		this.baseId = baseId;
		this.id = baseId + '.' + toolKey;
		this.enumNames = enumNames;
		this.value = enumNames == null ? value : enumId((String) value);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getBaseId() {
		return baseId;
	}

	public boolean isList() {
		return enumNames == null;
	}

	/** The value: a copy of the list, or the enum id. */
	@Override
	public Object getValue() {
		return isList() ? ((String[]) value).clone() : value;
	}

	/** Sets a list (String[]) or an enum id or name (String); false when that is not a value of the option. */
	public boolean setValue(Object newValue) {
		if (isList() && newValue instanceof String[] list) {
			value = list.clone();
			return true;
		}
		if (!isList() && newValue instanceof String s) {
			String enumId = getEnumName(s) != null ? s : enumId(s);
			if (enumId != null) {
				value = enumId;
				return true;
			}
		}
		return false;
	}

	@Override
	public String getEnumeratedId(String name) throws BuildException {
		String enumId = isList() ? null : enumId(name);
		if (enumId == null) {
			throw new BuildException(name + " is not a value of " + id); //$NON-NLS-1$
		}
		return enumId;
	}

	private String enumId(String name) {
		return Arrays.asList(enumNames).contains(name) ? baseId + '.' + name.toLowerCase().replaceAll("[^a-z0-9]+", ".") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("\\.$", "") : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getEnumName(String enumId) {
		if (enumNames != null) {
			for (String name : enumNames) {
				if (enumId(name).equals(enumId)) {
					return name;
				}
			}
		}
		return null;
	}

	@Override
	public String[] getDefinedSymbols() throws BuildException {
		if (!DEFINED_SYMBOLS.equals(baseId)) {
			throw new BuildException("Not a defined-symbols option: " + id); //$NON-NLS-1$
		}
		return (String[]) getValue();
	}

	/** The option as the tool is given it on its command line. */
	String toCommandLine() {
		if (!isList()) {
			return baseId.substring(baseId.lastIndexOf('.') + 1) + '=' + getEnumName((String) value);
		}
		String flag = switch (baseId) {
			case INCLUDE_PATHS -> "-I"; //$NON-NLS-1$
			case DEFINED_SYMBOLS -> "-D"; //$NON-NLS-1$
			case LIBRARIES -> "-l"; //$NON-NLS-1$
			default -> "-L"; //$NON-NLS-1$
		};
		StringBuilder line = new StringBuilder();
		for (String item : (String[]) value) {
			line.append(line.length() == 0 ? "" : " ").append(flag).append(item); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return line.toString();
	}
}
