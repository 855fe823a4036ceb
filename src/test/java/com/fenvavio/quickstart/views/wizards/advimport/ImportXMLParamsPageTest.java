/*
 * Tests the parameter page of ImportXMLScriptWizard, which turns the parameter elements of a
 * script into input gadgets. open writes a one-project script around the given parameter elements,
 * opens the wizard without blocking, fills the first page's first Text field, presses Next and
 * returns the page it lands on. Tests then find gadgets by name through getData or
 * getAdvancedData, change their widgets, and check the error message, page completion and the
 * values in getParameters or getParameterValue. open must be called from inside ui, and each test
 * closes the page's shell when it is done.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import static com.fenvavio.quickstart.TestUtil.ui;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.controls;
import static com.fenvavio.quickstart.views.wizards.advimport.Wizards.next;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.general.Reporter;

public class ImportXMLParamsPageTest {
	/**
	 * @return the parameter page of a wizard on the script of these parameters for a part, opened
	 */
	private static ImportXMLParamsPage open(String parameters) throws Exception {
		// Each call gets its own temp directory, so scripts from different tests never share a
		// file.
		Path dir = Files.createTempDirectory("script"); //$NON-NLS-1$
		File script = dir.resolve("script.xml").toFile(); //$NON-NLS-1$
		// The given parameter elements become the children of the project element, whose name
		// comes from the ${PARAM_project} placeholder.
		Files.writeString(script.toPath(), "<project name=\"${PARAM_project}\" nature=\"c\">" + parameters + "</project>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The NXP LPC1769 chip vendor is passed to the wizard along with the same vendor and chip
		// names.
		ChipVendor part = PartSupportConfiguration.getInstance().findChipVendor("NXP", "LPC1769", ChipVendor.class); //$NON-NLS-1$ //$NON-NLS-2$
		ImportXMLScriptWizard wizard = new ImportXMLScriptWizard("Script", "Script", "NXP", "LPC1769", part, null, true, script.toURI().toURL()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(Reporter.getShell(), wizard);
		// Non-blocking, so open() returns at once and the test can drive the dialog from the same
		// UI-thread call.
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) controls((Composite) dialog.getCurrentPage().getControl(), Text.class).get(0)).setText("params"); //$NON-NLS-1$
		next(dialog);
		return (ImportXMLParamsPage) dialog.getCurrentPage();
	}

	private static GadgetData gadget(GadgetData[] data, String name) {
		// Takes the first gadget with that name; orElseThrow fails the test when none matches.
		return Arrays.stream(data).filter(g -> name.equals(g.getName())).findFirst().orElseThrow();
	}

	private static List<String> kinds(GadgetData[] data) {
		// Simple class names in page order, so a test can compare the whole gadget sequence with
		// one list.
		return Arrays.stream(data).map(g -> g.getClass().getSimpleName()).collect(Collectors.toList());
	}

	@Test
	public void aGadgetWithAValidatorRefusesAProjectThatIsNotInTheWorkspace() throws Exception {
		// A handle to a project that is not in the workspace when the test starts; the test
		// creates it halfway through, and the finally block deletes it.
		IProject lib = ResourcesPlugin.getWorkspace().getRoot().getProject("gadget_lib"); //$NON-NLS-1$
		try {
			ui(() -> {
				// The combo is checked with project.exists against its chosen value, and the
				// checkbox is checked with project.exists==gadget_lib; each failmsg gets the
				// project name in place of %s.
				ImportXMLParamsPage page = open("<parameter name=\"lib\" type=\"combo\" value=\"None,gadget_lib\" validate=\"project.exists\" failmsg=\"No project %s\"/>" //$NON-NLS-1$
						+ "<parameter name=\"use\" type=\"checkbox\" value=\"false\" validate=\"project.exists==gadget_lib\" failmsg=\"Missing %s\"/>"); //$NON-NLS-1$
				Combo combo = (Combo) gadget(page.getData(), "lib").getWidget(); //$NON-NLS-1$
				combo.setText("gadget_lib"); //$NON-NLS-1$
				// The project does not exist yet, so choosing it fails with the combo's message,
				// and the page cannot complete.
				assertEquals("No project gadget_lib", page.getErrorMessage()); //$NON-NLS-1$
				assertFalse(page.isPageComplete());
				// Choosing "None" clears the error.
				combo.setText("None"); //$NON-NLS-1$
				assertNull(page.getErrorMessage());
				// a ticked checkbox asks for the project it names
				Button use = (Button) gadget(page.getData(), "use").getWidget(); //$NON-NLS-1$
				use.setSelection(true);
				// setSelection alone sends no event, so a Selection event is sent by hand for the
				// page to check the checkbox again.
				use.notifyListeners(SWT.Selection, new Event());
				assertEquals("Missing gadget_lib", page.getErrorMessage()); //$NON-NLS-1$
				// The project is created and opened; the page re-checks only once the combo text
				// is set again.
				lib.create(null);
				lib.open(null);
				combo.setText("gadget_lib"); //$NON-NLS-1$
				// With the project open, both gadgets pass, so the error clears and the page
				// completes.
				assertNull(page.getErrorMessage());
				assertTrue(page.isPageComplete());
				page.getShell().close();
				return null;
			});
		} finally {
			lib.delete(true, true, null);
		}
	}

	@Test
	public void eachParameterTypeBecomesItsGadgetAndItsValueGoesBackToTheScript() throws Exception {
		Reporter.setBatchMode(true);
		try {
			ui(() -> {
				ImportXMLParamsPage page = open("<parameter name=\"t\" type=\"text\" value=\"a\"/>" //$NON-NLS-1$
						+ "<parameter type=\"group\" description=\"G\"/><parameter name=\"c\" type=\"combo\" value=\"x,y\" initialvalue=\"y\"/><parameter type=\"endGroup\"/>" //$NON-NLS-1$
						+ "<parameter name=\"k\" type=\"checkbox\" value=\"false\"/><parameter name=\"r\" type=\"radiobutton\" value=\"p,q\"/>" //$NON-NLS-1$
						+ "<parameter name=\"f\" type=\"fileBrowser\" value=\"src/a.c\" files=\"*.c\"/><parameter name=\"d\" type=\"dirBrowser\" value=\"src\"/>" //$NON-NLS-1$
						+ "<parameter name=\"p\" type=\"projectBrowser\" value=\"None\"/><parameter type=\"label\" description=\"L\"/>" //$NON-NLS-1$
						+ "<parameter type=\"link\" description=\"&lt;a&gt;x&lt;/a&gt;\"/><parameter name=\"m\" type=\"memoryEditor\"/><parameter type=\"odd\"/>"); //$NON-NLS-1$
				// Thirteen parameters give thirteen gadgets in order: group and endGroup both
				// become GadgetGroup, and the unknown type "odd" becomes a GadgetLabel.
				assertEquals(List.of("GadgetText", "GadgetGroup", "GadgetCombo", "GadgetGroup", "GadgetCheckbox", "GadgetRadioButton", "GadgetBrowse", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						"GadgetBrowseDir", "GadgetBrowseProject", "GadgetLabel", "GadgetLink", "ConfigMemoryEditorGadget", "GadgetLabel"), kinds(page.getData())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				((Text) gadget(page.getData(), "t").getWidget()).setText("b"); //$NON-NLS-1$ //$NON-NLS-2$
				Button check = (Button) gadget(page.getData(), "k").getWidget(); //$NON-NLS-1$
				check.setSelection(true);
				// The Selection event is sent so the ticked state shows up in the value read back
				// below.
				check.notifyListeners(SWT.Selection, new Event());
				Map<String, String> values = new HashMap<>();
				// Collects the value of each parameter by name as the page hands it back for the
				// script.
				for (Properties param : page.getParameters()) {
					values.put(param.getProperty("name"), param.getProperty("value")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				assertEquals("b", values.get("t")); //$NON-NLS-1$ //$NON-NLS-2$
				// The combo's value is its initialvalue "y", not the first option.
				assertEquals("y", values.get("c")); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("true", values.get("k")); //$NON-NLS-1$ //$NON-NLS-2$
				// The radio button's value is its first option "p" when nothing is chosen.
				assertEquals("p", values.get("r")); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("src", values.get("d")); //$NON-NLS-1$ //$NON-NLS-2$
				// the memory map, as a file the script can import
				assertTrue(Files.readString(Path.of(values.get("m"))).contains("<memory name=\"RamLoc32\"")); //$NON-NLS-1$ //$NON-NLS-2$
				page.getShell().close();
				return null;
			});
		} finally {
			Reporter.setBatchMode(false);
		}
	}

	@Test
	public void advancedParametersAreFoldedAwayAndHiddenOnesAreNotShownButKept() throws Exception {
		ui(() -> {
			ImportXMLParamsPage page = open("<parameter name=\"n\" type=\"text\" value=\"1\"/>" //$NON-NLS-1$
					+ "<parameter name=\"a\" type=\"text\" value=\"2\" mode=\"advanced\"/><parameter name=\"h\" type=\"text\" value=\"3\" mode=\"hidden\"/>"); //$NON-NLS-1$
			// The hidden parameter is in neither list, yet its value stays readable through
			// getParameterValue.
			assertEquals(List.of("n"), Arrays.stream(page.getData()).map(GadgetData::getName).toList()); //$NON-NLS-1$
			assertEquals(List.of("a"), Arrays.stream(page.getAdvancedData()).map(GadgetData::getName).toList()); //$NON-NLS-1$
			// The advanced gadgets sit in the first Section of the page composite, folded shut at
			// the start.
			Section advanced = (Section) controls(page.getComposite(), Section.class).get(0);
			assertEquals("Advanced", advanced.getText()); //$NON-NLS-1$
			assertFalse(advanced.isExpanded());
			// The Text's grandparent is the Section itself, so the advanced text sits inside the
			// folded section.
			assertTrue(((Text) page.getAdvancedData()[0].getWidget()).getParent().getParent() == advanced);
			assertEquals("3", page.getParameterValue("h")); //$NON-NLS-1$ //$NON-NLS-2$
			page.getShell().close();
			// with only advanced parameters, they are the page's own
			page = open("<parameter name=\"a\" type=\"text\" value=\"2\" mode=\"advanced\"/>"); //$NON-NLS-1$
			assertEquals("a", page.getData()[0].getName()); //$NON-NLS-1$
			assertTrue(controls(page.getComposite(), Section.class).isEmpty());
			page.getShell().close();
			return null;
		});
	}
}
