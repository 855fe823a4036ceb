package com.fenvavio.quickstart;

import static com.fenvavio.quickstart.TestUtil.flush;
import static com.fenvavio.quickstart.TestUtil.ui;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

import com.fenvavio.quickstart.views.wizards.cproject.QSCProjectWizard;
import com.fenvavio.utils.general.Reporter;
import com.nxp.mcuxpresso.core.debug.launch.NXPLaunchConfigUtils;

/**
 * C projects without launches or launch configurations, and the dialogs that debugging opens.
 */
public final class DebugTestUtil {
	/**
	 * @return the C project of that name, made by the new-project wizard if missing, with its launches ended and its
	 *         launch configurations deleted
	 */
	public static IProject project(String name, boolean library) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			String template = library ? "Static Library@Empty Project" : "Executable@Hello World.*"; //$NON-NLS-1$ //$NON-NLS-2$
			ui(() -> {
				WizardDialog dialog = new WizardDialog(Reporter.getShell(), new QSCProjectWizard(null, template, name, null, true));
				// Not blocking, so open returns at once and this thread can wait below while the
				// wizard completes.
				dialog.setBlockOnOpen(false);
				return dialog.open();
			});
			// The project counts as made once it has managed build info. await gives up silently,
			// so a project still without it fails later.
			await(() -> ManagedBuildManager.getBuildInfo(project) != null);
		}
		// Launches are ended before their configurations are deleted.
		endLaunches();
		Arrays.stream(NXPLaunchConfigUtils.getLaunchConfigurations(project)).forEach(NXPLaunchConfigUtils::deleteLaunch);
		return project;
	}

	/** Terminates and removes all launches */
	public static void endLaunches() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			// Each launch is terminated and then removed, so no ended launch is left over for the
			// next test.
			launch.terminate();
			manager.removeLaunch(launch);
		}
	}

	/** @return the running launches of the project */
	public static ILaunch[] running(IProject project) {
		return Arrays.stream(NXPLaunchConfigUtils.findMatchingLaunch(project)).filter(l -> !l.isTerminated()).toArray(ILaunch[]::new);
	}

	/** Waits up to 20 s for the condition, letting the UI run */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 100 ms is about 20 s plus the time the flushes take. It returns without
		// error when time runs out, so the caller must check the condition itself.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			flush();
			Thread.sleep(100);
		}
	}

	/** Selects the project in the Project Explorer */
	public static void selectInExplorer(IProject project) throws Exception {
		ui(() -> {
			CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
			explorer.getCommonViewer().setSelection(project == null ? StructuredSelection.EMPTY : new StructuredSelection(project));
			return null;
		});
	}

	/** Handles the next dialog that opens, once it is open (with its table filled, if it has one), on the UI thread */
	public static void inNextDialog(Consumer<Shell> handler) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// JFace windows keep the window as their shell's data, which tells their shells
				// apart from other shells.
				Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof Window && s.isVisible()).findFirst()
						.orElse(null);
				Table table = shell == null ? null : find(shell, Table.class, t -> true);
				// Re-posts itself until a window shell is visible and any table in it has rows.
				// There is no time limit.
				if (shell == null || table != null && table.getItemCount() == 0) {
					display.asyncExec(this);
				} else {
					handler.accept(shell);
				}
			}
		});
	}

	/** Presses the button of that label in the shell */
	public static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, b -> label.equals(b.getText()));
		// Sends only a Selection event, which runs the button's listeners without a real click. A
		// label that no button has gives a NullPointerException.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** @return the first control of that class in the composite that passes the test, null if none */
	public static <T extends Control> T find(Composite composite, Class<T> type, Predicate<T> test) {
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			// Depth first: a match deep inside an earlier child wins over a later sibling.
			T found = child instanceof Composite c ? find(c, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
