/*
 * Exercises XML import descriptions: if-conditions, macro expansion, grep substitution, include
 * and exclude filters of imports, and the modes of settings. Each test writes its XML, and any
 * source tree it needs, into a fresh temporary directory. Some tests read the description directly
 * through ImportDetails or the filtered structure provider. The others import a real workspace
 * project with ImportXMLProject and delete it in finally.
 */
package com.fenvavio.quickstart.views.helpers;

import static com.fenvavio.quickstart.TestUtil.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.views.wizards.advimport.ImportXMLProject;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.settings.MBSSettingsUtils;

public class ImportDetailsTest {
	/**
	 * Creates the parent folders first, so nested paths such as dir/p.xml or tree/sub/deep/d.c can
	 * be written; the written path is returned for chaining.
	 */
	private static Path write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	/**
	 * Runs the whole import on the UI thread and returns the workspace project that process
	 * created.
	 */
	private static IProject importProject(Path xml) throws Exception {
		return ui(() -> new ImportXMLProject("test", PlatformUI.getWorkbench(), true) //$NON-NLS-1$
				.process(null, new ImportDetails(xml.toString()), new NullProgressMonitor()).getProject());
	}

	@Test
	public void ifElementsEnableWhatTheyHoldByEqualityInequalityOrABoolean() throws Exception {
		Path xml = write(Files.createTempDirectory("xmlif").resolve("project.xml"), """
				<project name="p">
					<if test="a==a"><error msg="equal"/></if>
					<if test="a==b"><error msg="not equal"/></if>
					<if test="a!=b"><error msg="different"/><if test="x!=x"><error msg="nested, off"/></if></if>
					<if test="true"><error msg="true"/></if>
					<if test="false"><error msg="false"/></if>
					<if test="${UNSET}==null"><error msg="unset"/></if>
					<if test="a == a"><error msg="spaced equal"/></if>
					<if test="a != a"><error msg="spaced, off"/></if>
				</project>
				"""); //$NON-NLS-1$
		// Traced: a==a and a!=b are true, but the nested x!=x stays off; the literals true and
		// false decide directly; ${UNSET}==null is off, so an unset macro does not equal null;
		// spaces around == and != are allowed.
		assertEquals(List.of("equal", "different", "true", "spaced equal"), List.of(new ImportDetails(xml.toString()).getErrorElementsMsg(false))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void macrosAreReplacedByTheirValuesAndUnknownOrEmptyOnesStayWhenAsked() throws Exception {
		Path xml = write(Files.createTempDirectory("xmlmacro").resolve("project.xml"), //$NON-NLS-1$ //$NON-NLS-2$
				"<project name=\"${P}_${Q}\" type=\"${T}\" vendor=\"${MISSING}\"/>"); //$NON-NLS-1$
		// Q's own value holds ${P}, so Q becomes app2 and the name becomes app_app2. T is empty,
		// so type becomes "". MISSING has no value, so ${MISSING} stays as written.
		KeyValuePair[] params = { new KeyValuePair("P", "app"), new KeyValuePair("Q", "${P}2"), new KeyValuePair("T", "") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		ImportDetails replaced = new ImportDetails(xml.toFile(), xml.toString(), params);
		assertEquals("app_app2", replaced.getProjectName(), "values are expanded too"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", replaced.getType()); //$NON-NLS-1$
		assertEquals("${MISSING}", replaced.getVendor()); //$NON-NLS-1$
		// The extra true argument keeps ${T} in place when its value is empty, instead of
		// replacing it with "".
		assertEquals("${T}", new ImportDetails(xml.toFile(), xml.toString(), params, true).getType(), "kept while empty"); //$NON-NLS-1$ //$NON-NLS-2$
		// A second description in dir/ with only N known gives dir_${X}; this uses the constructor
		// that takes a path string and parameters.
		assertEquals("dir_${X}", new ImportDetails(write(xml.resolveSibling("dir/p.xml"), "<project name=\"${N}_${X}\"/>").toString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new KeyValuePair[] { new KeyValuePair("N", "dir") }).getProjectName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void grepReplacesItsPatternInTheFilesItsFilePatternNames() throws Exception {
		Path dir = Files.createTempDirectory("xmlgrep"); //$NON-NLS-1$
		Path h = write(dir.resolve("config.h"), "#define A @A@\n#define B @B@ @A@\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Path c = write(dir.resolve("main.c"), "int a = @A@;\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// @A@ has no file pattern, so it is replaced in both files. @B@ is limited to names
		// matching the regex config\.h. Every occurrence on a line is replaced, so "#define B @B@
		// @A@" becomes "#define B 2 1".
		ImportGrep[] greps = { new ImportGrep("@A@", "1"), new ImportGrep("@B@", "2") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		greps[1].filePattern = "config\\.h"; //$NON-NLS-1$
		ImportFilteredFileSystemStructureProvider provider = new ImportFilteredFileSystemStructureProvider(greps, new ImportOptionValue[0],
				new ImportOptionValue[0], true);
		try (InputStream in = provider.getContents(h.toFile()); InputStream in2 = provider.getContents(c.toFile())) {
			assertEquals("#define A 1\n#define B 2 1\n", new String(in.readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
			assertEquals("int a = 1;\n", new String(in2.readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
	}

	@Test
	public void importsTakeTheirIncludedFilesAndFoldersLessTheExcludedOnes() throws Exception {
		Path dir = Files.createTempDirectory("xmlincl"); //$NON-NLS-1$
		// The tree has top-level files a.c, b.h and readme.md, plus nested folders sub, sub/deep
		// and other, so recursion and filters can be told apart.
		for (String f : new String[] { "a.c", "b.h", "readme.md", "sub/c.c", "sub/c_test.c", "sub/deep/d.c", "other/o.c" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			write(dir.resolve("tree").resolve(f), "x\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Traced: top uses norecurse, so it gets a.c and b.h but no readme.md and no sub. lib
		// copies only sub, drops c_test.c by the regex and the deep folder. all includes *.c at
		// every depth but not b.h. Includes are written as globs, excludes as regexes.
		Path xml = write(dir.resolve("desc/project.xml"), """
				<project name="xmlincl">
					<import src="../tree" dest="top" option="norecurse"><include>*.c</include><include>*.h</include></import>
					<import src="../tree" dest="lib"><copy>sub</copy><exclude>.*_test\\.c</exclude><exclude>deep</exclude></import>
					<import src="../tree" dest="all"><include>*.c</include></import>
				</project>
				"""); //$NON-NLS-1$
		IProject p = importProject(xml);
		try {
			for (String present : new String[] { "top/a.c", "top/b.h", "lib/sub/c.c", "all/sub/deep/d.c", "all/other/o.c" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				assertTrue(p.getFile(present).exists(), present);
			}
			for (String absent : new String[] { "top/readme.md", "top/sub", "lib/sub/c_test.c", "lib/sub/deep", "lib/other", "lib/a.c", "all/b.h" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				// findMember covers folders as well as files, so top/sub and lib/sub/deep are
				// checked too.
				assertFalse(p.findMember(absent) != null, absent);
			}
		} finally {
			p.delete(true, true, null);
		}
	}

	@Test
	public void settingsReplaceAppendPrependOrDeleteValuesWithMacrosApplied() throws Exception {
		Path dir = Files.createTempDirectory("xmlmode"); //$NON-NLS-1$
		// The base project is imported first, so the settings file that follows has a project to
		// configure.
		IProject p = importProject(write(dir.resolve("project.xml"), "<project name=\"xmlmode\" type=\"exe\" update=\"true\"/>")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Traced for compiler.def: replace gives A,B; no mode appends C=42 and skips A, which
			// is already present; prepend gives Z,A,B,C=42; delete removes B, leaving Z,A,C=42.
			// The include setting applies only to Release.
			ImportDetails settings = new ImportDetails(write(dir.resolve("settings.xml"), """
					<project>
						<setting id="compiler.def" mode="replace"><value>A</value><value>B</value></setting>
						<setting id="compiler.def"><value>C=${VALUE}</value><value>A</value></setting>
						<setting id="compiler.def" mode="prepend"><value>Z</value></setting>
						<setting id="compiler.def" mode="delete"><value>B</value></setting>
						<setting id="compiler.inc" buildType="Release" mode="replace"><value>rel</value></setting>
					</project>
					""").toString()); //$NON-NLS-1$
			Properties macros = new Properties();
			macros.setProperty("VALUE", "42"); //$NON-NLS-1$ //$NON-NLS-2$
			// Macros come in as Properties when settings are configured, so ${VALUE} becomes 42
			// here and not when the file is parsed; this call runs off the UI thread with no
			// workbench.
			new ImportXMLProject("test", null, true).configureProjectSettings("xmlmode", settings, macros, new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
			MBSSettingsUtils mbs = new MBSSettingsUtils("xmlmode"); //$NON-NLS-1$
			// The setting ids compiler.def and compiler.inc are checked through these two option
			// ids, per build configuration.
			assertEquals(List.of("Z", "A", "C=42"), List.of(mbs.getOptionValue("cdt.standin.option.def.symbols", null, "Debug", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			assertEquals(List.of("rel"), List.of(mbs.getOptionValue("cdt.standin.option.include.paths", null, "Release", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Debug has no include paths, which shows the buildType attribute kept the Release
			// value out of it.
			assertEquals(List.of(), List.of(mbs.getOptionValue("cdt.standin.option.include.paths", null, "Debug", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			p.delete(true, true, null);
		}
	}
}
