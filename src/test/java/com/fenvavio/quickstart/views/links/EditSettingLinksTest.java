package com.fenvavio.quickstart.views.links;

import static com.fenvavio.quickstart.views.links.CProjectLinksTest.first;
import static com.fenvavio.quickstart.views.links.CProjectLinksTest.newProject;
import static com.fenvavio.quickstart.views.links.CProjectLinksTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.fenvavio.utils.gui.CompositeModifier;
import com.fenvavio.utils.settings.MBSSettingsUtils;

/**
 * Each edit-setting link opens its list editor on the active configuration of the selected project; what is added,
 * edited, removed or moved there is saved on every tool that has the option.
 */
public class EditSettingLinksTest {
	@Test
	public void includePathsAreAddedOnceToEveryCompilingTool() throws Exception {
		// Paths are stored in quotes. Adding the same one twice keeps a single entry, on the
		// compiler and on the assembler alike.
		String[] expected = { "\"inc\"" }; //$NON-NLS-1$
		assertValues(edit("includes", shell -> { //$NON-NLS-1$
			add(shell, "inc"); //$NON-NLS-1$
			add(shell, "inc"); //$NON-NLS-1$
		}), "cdt.standin.option.include.paths", "C Compiler", expected, "Assembler", expected); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void definedSymbolsAreAddedAndMovedUp() throws Exception {
		// Only DEBUG is there before. One Up moves the newly added FOO=1 above it.
		String[] expected = { "FOO=1", "DEBUG" }; //$NON-NLS-1$ //$NON-NLS-2$
		assertValues(edit("defines", shell -> { //$NON-NLS-1$
			add(shell, "FOO=1"); //$NON-NLS-1$
			click(shell, "&Up"); //$NON-NLS-1$
		}), "cdt.standin.option.def.symbols", "C Compiler", expected, "Assembler", expected); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void librariesAreAddedAndEdited() throws Exception {
		assertValues(edit("libs", shell -> { //$NON-NLS-1$
			add(shell, "m"); //$NON-NLS-1$
			// The answer is queued before the click, because Edit opens the input dialog modally.
			// It replaces the selected "m" with "c".
			answer("c"); //$NON-NLS-1$
			click(shell, "&Edit..."); //$NON-NLS-1$
		}), "cdt.standin.option.libs", "Linker", new String[] { "c" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void libraryPathsAreAddedAndRemoved() throws Exception {
		assertValues(edit("libpaths", shell -> { //$NON-NLS-1$
			add(shell, "a"); //$NON-NLS-1$
			add(shell, "b"); //$NON-NLS-1$
			// Index 0 is "a", the first value added, so only "b" remains.
			first(shell, List.class).select(0);
			click(shell, "&Remove"); //$NON-NLS-1$
		}), "cdt.standin.option.lib.paths", "Linker", new String[] { "\"b\"" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void theCLibraryOfATool() throws Exception {
		// Only the C Compiler's value changes; the Linker keeps the value it had.
		assertValues(edit("clib", shell -> { //$NON-NLS-1$
			first(shell, List.class).select(0);
			answer("Newlib (semihost)"); //$NON-NLS-1$
			click(shell, "&Edit..."); //$NON-NLS-1$
		}), "cdt.standin.option.hdrlib", "C Compiler", new String[] { "Newlib (semihost)" }, "Linker", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new String[] { "Redlib (semihost)" }); //$NON-NLS-1$
	}

	/** Edits the setting of a new project through its link, then presses OK. */
	private static IProject edit(String link, Consumer<Shell> inDialog) throws Exception {
		IProject project = newProject("newc", "tedit" + link); //$NON-NLS-1$ //$NON-NLS-2$
		run("edit." + link, new StructuredSelection(project), null, shell -> { //$NON-NLS-1$
			inDialog.accept(shell);
			// The edits are saved only when the dialog is closed with OK.
			press(shell, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
		});
		return project;
	}

	/**
	 * toolsAndValues alternates a tool name and its expected values, all read from the Debug
	 * configuration.
	 */
	private static void assertValues(IProject project, String optionId, Object... toolsAndValues) throws Exception {
		MBSSettingsUtils settings = new MBSSettingsUtils(project.getName());
		for (int i = 0; i < toolsAndValues.length; i += 2) {
			String[] values = settings.getOptionValue(optionId, null, "Debug", (String) toolsAndValues[i]); //$NON-NLS-1$
			assertArrayEquals((String[]) toolsAndValues[i + 1], values, toolsAndValues[i] + ": " + Arrays.toString(values)); //$NON-NLS-1$
		}
	}

	private static void add(Shell shell, String value) {
		answer(value);
		click(shell, "&Add..."); //$NON-NLS-1$
	}

	/** Answers the input dialog that opens next with the value. */
	private static void answer(String value) {
		Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell input = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof InputDialog && s.isVisible())
						.findFirst().orElse(null);
				if (input == null) {
					display.asyncExec(this);
				} else {
					first(input, Text.class).setText(value);
					press(input, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
				}
			}
		});
	}

	private static void click(Shell shell, String text) {
		// A null id makes the button match by its label alone.
		press(shell, null, text);
	}

	private static void press(Shell shell, Integer id, String text) {
		CompositeModifier.Detail[] button = { new CompositeModifier.Detail(0, Button.class, id, text) };
		try {
			new CompositeModifier(shell).modify(button);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		CompositeModifier.selectButton((Button) button[0].control);
	}
}
