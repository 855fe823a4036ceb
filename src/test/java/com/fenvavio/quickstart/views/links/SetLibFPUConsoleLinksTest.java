package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.settings.MBSSettingsUtils;

/**
 * The C library, FPU and SDK debug console entries: each applies its settings file to the selected project and is then
 * the checked one; then the projects that each entry is offered for and the settings that check an entry.
 */
public class SetLibFPUConsoleLinksTest {
	/**
	 * Option ids as they are passed to MBSSettingsUtils. CLIB is also used with ".c.compiler"
	 * appended.
	 */
	private static final String CLIB = "cdt.standin.option.hdrlib"; //$NON-NLS-1$
	private static final String FPU = "cdt.standin.option.fpu"; //$NON-NLS-1$
	private static final String DEFINES = "cdt.standin.option.def.symbols"; //$NON-NLS-1$
	private static final String SEMIHOST = "com.fenvavio.quickstart.console.semihost"; //$NON-NLS-1$
	private static final String UART = "com.fenvavio.quickstart.console.uart"; //$NON-NLS-1$
	/**
	 * Attributes of the <project> element. LIB differs from K64 only in the project kind. CPP has
	 * the C++ nature and no part.
	 */
	private static final String K64 = "type=\"hello\" vendor=\"NXP\" chip=\"MK64FN1M0xxx12\""; //$NON-NLS-1$
	private static final String LIB = "type=\"lib\" vendor=\"NXP\" chip=\"MK64FN1M0xxx12\""; //$NON-NLS-1$
	private static final String LPC = "type=\"hello\" vendor=\"NXP\" chip=\"LPC1769\""; //$NON-NLS-1$
	private static final String CPP = "type=\"hello\" nature=\"cpp\""; //$NON-NLS-1$

	@AfterAll
	public static void deleteProjects() throws Exception {
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Only the projects these tests make, which all start with tlib_.
			if (p.getName().startsWith("tlib_")) { //$NON-NLS-1$
				p.delete(true, true, null);
			}
		}
	}

	@Test
	public void aCLibraryEntrySetsTheLibraryOfTheCompilersAndTheLinkerAndIsThenChecked() throws Exception {
		// project() reuses an existing project, so a name shared by several tests keeps the
		// settings an earlier test applied.
		IProject p = project("tlib_exe", K64); //$NON-NLS-1$
		// Before any click, a new C project already has this library checked.
		assertTrue(checked("Redlib (semihost)", p), "a new C project's library"); //$NON-NLS-1$ //$NON-NLS-2$
		select("NewlibNano (nohost)", p); //$NON-NLS-1$
		for (String cfg : new String[] { "Debug", "Release" }) { //$NON-NLS-1$ //$NON-NLS-2$
			assertOption(p, CLIB, cfg, "C Compiler", "NewlibNano (nohost)"); //$NON-NLS-1$ //$NON-NLS-2$
			assertOption(p, CLIB, cfg, "Linker", "NewlibNano (nohost)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assertTrue(checked("NewlibNano (nohost)", p)); //$NON-NLS-1$
		assertFalse(checked("Redlib (semihost)", p)); //$NON-NLS-1$
	}

	@Test
	public void aLibraryProjectGetsTheLibraryOnItsCompilersOnly() throws Exception {
		IProject p = project("tlib_lib", LIB); //$NON-NLS-1$
		select("Newlib (none)", p); //$NON-NLS-1$
		assertOption(p, CLIB, "Debug", "C Compiler", "Newlib (none)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The linker of a library project keeps its default library.
		assertOption(p, CLIB, "Debug", "Linker", "Redlib (semihost)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(checked("Newlib (none)", p)); //$NON-NLS-1$
	}

	@Test
	public void anFPUEntrySetsTheFPUOfEveryToolAndIsThenChecked() throws Exception {
		IProject p = project("tlib_fpu", K64); //$NON-NLS-1$
		assertTrue(checked("None", p)); //$NON-NLS-1$
		select("FPv4-SP-D16 (Hard ABI)", p); //$NON-NLS-1$
		for (String tool : new String[] { "C Compiler", "Assembler", "Linker" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertOption(p, FPU, "Release", tool, "FPv4-SP-D16 (Hard ABI)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assertTrue(checked("FPv4-SP-D16 (Hard ABI)", p)); //$NON-NLS-1$
		assertFalse(checked("None", p)); //$NON-NLS-1$
	}

	@Test
	public void aConsoleEntrySetsTheSymbolAndAMatchingLibraryAndIsThenChecked() throws Exception {
		IProject p = project("tlib_console", K64); //$NON-NLS-1$
		IProject cpp = project("tlib_console_cpp", CPP + " vendor=\"NXP\" chip=\"MK64FN1M0xxx12\""); //$NON-NLS-1$ //$NON-NLS-2$
		// One click applies the entry to both projects.
		select(UART, p, cpp);
		// The C project gets the nohost form of its own library, and the C++ project gets the
		// nohost form of its library.
		assertOption(p, CLIB, "Debug", "Linker", "Redlib (nohost)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// each project keeps its own library, with the console's hosting
		assertOption(cpp, CLIB, "Debug", "Linker", "NewlibNano (nohost)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The console symbol is added after the existing defines, and Debug keeps DEBUG.
		assertEquals(List.of("DEBUG", "CPU_MK64FN1M0XXX12", "__CM4__", "SDK_DEBUGCONSOLE=1"), values(p, DEFINES, "Debug", "C Compiler")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertTrue(checked(UART, p) && !checked(SEMIHOST, p), "UART"); //$NON-NLS-1$
		select(SEMIHOST, p);
		assertOption(p, CLIB, "Release", "C Compiler", "Redlib (semihost)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Switching to semihost sets the symbol to 0 in Release as well, next to NDEBUG, and in
		// the Assembler's defines.
		assertEquals(List.of("NDEBUG", "CPU_MK64FN1M0XXX12", "__CM4__", "SDK_DEBUGCONSOLE=0"), values(p, DEFINES, "Release", "Assembler")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertTrue(checked(SEMIHOST, p) && !checked(UART, p), "semihost"); //$NON-NLS-1$
	}

	@Test
	public void entriesAreOfferedByLanguageKindAndCoreOfTheProjects() throws Exception {
		IProject cm4 = project("tlib_exe", K64); //$NON-NLS-1$
		IProject cm3 = project("tlib_lpc", LPC); //$NON-NLS-1$
		IProject lib = project("tlib_lib", LIB); //$NON-NLS-1$
		IProject cpp = project("tlib_cpp", CPP); //$NON-NLS-1$
		// Each letter of an expected string below belongs to one of these selections, in this
		// order.
		IStructuredSelection[] selections = { StructuredSelection.EMPTY, new StructuredSelection(cm4), new StructuredSelection(cm3),
				new StructuredSelection(lib), new StructuredSelection(cpp), new StructuredSelection(new Object[] { cm4, cm3 }),
				new StructuredSelection(new Object[] { cpp, cm4 }) };
		// enabled for: nothing, Cortex-M4, Cortex-M3, M4 library, C++ project without a part, M4+M3, C++ and M4
		String[] expected = { "Redlib (none)", "NYYYNYN", "NewlibNano (semihost)", "NYYYYYY", "None", "NYYYNYN", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"FPv4-SP-D16 (Soft ABI)", "NYNYNNN", "FPv5-SP-D16 (Hard ABI)", "NNNNNNN", SEMIHOST, "NYYYNYN", UART, "NYYYNYN" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		CProjectLinksTest.assertEnablement("", expected, selections); //$NON-NLS-1$
	}

	@Test
	public void theLibraryOfTheLanguageAndTheConsoleSymbolCheckTheEntries() throws Exception {
		IProject cpp = project("tlib_cpp", CPP); //$NON-NLS-1$
		MBSSettingsUtils mbs = new MBSSettingsUtils(cpp.getName());
		// a C++ project's library is its C++ compiler's
		mbs.setOptionValue(CLIB + ".c.compiler", new String[] { "Newlib (none)" }, null, null, MBSSettingsUtils.MODE_REPLACE); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(checked("NewlibNano (semihost)", cpp) && !checked("Newlib (none)", cpp)); //$NON-NLS-1$ //$NON-NLS-2$
		IProject a = project("tlib_lpc", LPC); //$NON-NLS-1$
		IProject b = project("tlib_fpu", K64); //$NON-NLS-1$
		// Both projects have the same library, yet nothing is checked when both are selected.
		assertTrue(checked("Redlib (semihost)", a) && checked("Redlib (semihost)", b)); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(ui(() -> {
			AbstractQSLink link = link("Redlib (semihost)"); //$NON-NLS-1$
			link.setSelection(new StructuredSelection(new Object[] { a, b }));
			return link.isChecked();
		}), "nothing is checked for two projects"); //$NON-NLS-1$

		// semihost needs a semihost library and SDK_DEBUGCONSOLE=0, UART neither
		IProject c = project("tlib_rules", K64); //$NON-NLS-1$
		mbs = new MBSSettingsUtils(c.getName());
		// Each row is a library, the only define, then the expected check of semihost and of UART.
		// For example, Redlib (nohost) with only NDEBUG checks UART alone.
		String[][] cases = { { "Redlib (semihost)", "SDK_DEBUGCONSOLE=0", "YN" }, { "Redlib (nohost)", "SDK_DEBUGCONSOLE=1", "NY" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Redlib (semihost)", "SDK_DEBUGCONSOLE=1", "NN" }, { "Redlib (none)", "SDK_DEBUGCONSOLE=0", "NN" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Redlib (nohost)", "NDEBUG", "NY" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String[] row : cases) {
			// MODE_REPLACE drops the previous row's values, so each row sees only its own library
			// and define.
			mbs.setOptionValue(CLIB, new String[] { row[0] }, null, null, MBSSettingsUtils.MODE_REPLACE);
			mbs.setOptionValue(DEFINES, new String[] { row[1] }, null, null, MBSSettingsUtils.MODE_REPLACE);
			assertEquals(row[2], (checked(SEMIHOST, c) ? "Y" : "N") + (checked(UART, c) ? "Y" : "N"), row[0] + ", " + row[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	/** A project imported from an XML description with those &lt;project&gt; attributes, unless it exists. */
	private static IProject project(String name, String attributes) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Imported only when missing. An existing project is returned with its current settings.
		if (!p.exists()) {
			Path xml = Files.writeString(Files.createTempDirectory(name).resolve("project.xml"), //$NON-NLS-1$
					"<project name=\"" + name + "\" " + attributes + "/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The import runs on the UI thread.
			ui(() -> new ImportXMLProject("test", PlatformUI.getWorkbench(), true).process(null, new ImportDetails(xml.toString()), //$NON-NLS-1$
					new NullProgressMonitor()));
		}
		return p;
	}

	private static AbstractQSLink link(String id) throws Exception {
		return CProjectLinksTest.entry(id);
	}

	/** Selects the entry for the project, as a click on it does. */
	private static void select(String id, IProject... p) throws Exception {
		ui(() -> {
			AbstractQSLink link = link(id);
			// The selection must be set before enablement is asked or the entry is clicked.
			link.setSelection(new StructuredSelection(p));
			// A disabled entry fails the test instead of being clicked anyway.
			assertTrue(link.isEnabled(), id);
			link.linkSelected();
			return null;
		});
	}

	private static boolean checked(String id, IProject p) throws Exception {
		return ui(() -> {
			AbstractQSLink link = link(id);
			link.setSelection(new StructuredSelection(p));
			return link.isChecked();
		});
	}

	private static List<String> values(IProject p, String optionId, String cfg, String tool) throws Exception {
		return List.of(new MBSSettingsUtils(p.getName()).getOptionValue(optionId, null, cfg, tool));
	}

	private static void assertOption(IProject p, String optionId, String cfg, String tool, String value) throws Exception {
		// The option must hold exactly this one value.
		assertEquals(List.of(value), values(p, optionId, cfg, tool), cfg + ' ' + tool);
	}
}
