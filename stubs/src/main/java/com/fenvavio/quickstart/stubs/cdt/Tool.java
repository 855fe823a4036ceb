/* Part of the stand-in for Eclipse CDT's managed build (ITool): a tool of the stand-in tool chain with its options. */
package com.fenvavio.quickstart.stubs.cdt;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class Tool implements ITool {
	private final String name;
	private final int natureFilter;
	private final List<Option> options;

	Tool(String name, int natureFilter, List<Option> options) {
		this.name = name;
		this.natureFilter = natureFilter;
		this.options = options;
	}

	/** The tools of a new configuration: C compiler, C++ compiler (C++ projects), assembler, linker. */
	static List<Tool> createTools(boolean cpp, boolean debug) {
		String[] symbols = { debug ? "DEBUG" : "NDEBUG" }; //$NON-NLS-1$ //$NON-NLS-2$
		String lib = cpp ? "NewlibNano (semihost)" : "Redlib (semihost)"; //$NON-NLS-1$ //$NON-NLS-2$
		String fpu = Option.FPUS[0];
		Tool c = compiler("C Compiler", "c.compiler", FILTER_C, symbols, lib, fpu); //$NON-NLS-1$ //$NON-NLS-2$
		Tool cc = compiler("C++ Compiler", "cpp.compiler", FILTER_CC, symbols, lib, fpu); //$NON-NLS-1$ //$NON-NLS-2$
		Tool as = new Tool("Assembler", FILTER_BOTH, List.of( //$NON-NLS-1$
				new Option(Option.INCLUDE_PATHS, "assembler", new String[0], null), //$NON-NLS-1$
				new Option(Option.DEFINED_SYMBOLS, "assembler", symbols, null), //$NON-NLS-1$
				new Option(Option.FPU, "assembler", fpu, Option.FPUS))); //$NON-NLS-1$
		Tool ld = new Tool("Linker", FILTER_BOTH, List.of( //$NON-NLS-1$
				new Option(Option.LIBRARIES, "linker", new String[0], null), //$NON-NLS-1$
				new Option(Option.LIBRARY_PATHS, "linker", new String[0], null), //$NON-NLS-1$
				new Option(Option.C_LIBRARY, "linker", lib, Option.C_LIBRARIES), //$NON-NLS-1$
				new Option(Option.FPU, "linker", fpu, Option.FPUS))); //$NON-NLS-1$
		return cpp ? List.of(c, cc, as, ld) : List.of(c, as, ld);
	}

	private static Tool compiler(String name, String key, int filter, String[] symbols, String lib, String fpu) {
		return new Tool(name, filter, List.of(new Option(Option.INCLUDE_PATHS, key, new String[0], null),
				new Option(Option.DEFINED_SYMBOLS, key, symbols, null),
				new Option(Option.C_LIBRARY, key, lib, Option.C_LIBRARIES),
				new Option(Option.FPU, key, fpu, Option.FPUS)));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNatureFilter() {
		return natureFilter;
	}

	@Override
	public IOption[] getOptions() {
		return options.toArray(new IOption[0]);
	}

	List<Option> options() {
		return options;
	}

	/** The tool's option with that id or base id, or null. */
	public Option getOption(String id) {
		for (Option option : options) {
			if (option.getId().equals(id) || option.getBaseId().equals(id)) {
				return option;
			}
		}
		return null;
	}

	/** The option with that base id, or with that id (the option of this tool only). */
	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		for (Option option : options) {
			if (option.getBaseId().equals(optionId) || option.getId().equals(optionId)) {
				return option;
			}
		}
		return null;
	}

	@Override
	public IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException {
		Option own = getOption(option.getId());
		if (own == null) {
			throw new BuildException(name + " has no option " + option.getId()); //$NON-NLS-1$
		}
		return own;
	}

	/** The command line the tool is given: its name and options. */
	String toCommandLine() {
		StringBuilder line = new StringBuilder(name);
		for (Option option : options) {
			String text = option.toCommandLine();
			if (!text.isEmpty()) {
				line.append(' ').append(text);
			}
		}
		return line.toString();
	}
}
