package com.fenvavio.quickstart.views.wizards.advimport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drives wizards and dialogs as a user would: presses their buttons, chooses tree items, types text.
 */
public final class Wizards {
	/**
	 * The failure of the last driver. Each whenOpen resets it.
	 */
	private static Throwable driverFailure;

	/**
	 * Run the driver on the window (a dialog or wizard dialog) that opens next, from within its event loop. A driver
	 * that fails closes the window; {@link #rethrow()} then throws its failure.
	 */
	public static <T extends Window> void whenOpen(Class<T> kind, Consumer<T> driver) {
		Display display = Display.getCurrent();
		driverFailure = null;
		// The window opens later, inside a blocking open(), so this timer polls every 100 ms from
		// that window's event loop. It re-arms until a visible shell holds a window of that kind.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace Window stores itself as its shell's data.
					if (kind.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							driver.accept(kind.cast(shell.getData()));
						} catch (Throwable t) {
							driverFailure = t;
							((Window) shell.getData()).close();
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Throw what made the last driver fail, if it failed
	 */
	public static void rethrow() throws Exception {
		if (driverFailure instanceof Error error) {
			throw error;
		} else if (driverFailure != null) {
			throw (Exception) driverFailure;
		}
	}

	/**
	 * Press the button of the dialog (an IDialogConstants id), which must be enabled
	 */
	public static void press(Window window, int id) {
		for (Control c : controls(window.getShell(), Button.class)) {
			// JFace dialogs store each button's id as an Integer in the button's data.
			if (Integer.valueOf(id).equals(c.getData())) {
				// A Selection event sent to a disabled button would still run its listeners, so
				// the enabled state is checked here, as a user could not press it.
				if (!c.isEnabled()) {
					throw new IllegalStateException("Disabled: " + ((Button) c).getText()); //$NON-NLS-1$
				}
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("No button " + id); //$NON-NLS-1$
	}

	public static void next(Window window) {
		press(window, IDialogConstants.NEXT_ID);
	}

	public static void finish(Window window) {
		press(window, IDialogConstants.FINISH_ID);
	}

	/**
	 * Choose the item of that text in the trees of the composite, opening the items on the way
	 */
	public static void choose(Composite comp, String text) {
		for (Control c : controls(comp, Tree.class)) {
			Tree tree = (Tree) c;
			TreeItem item = find(tree, tree.getItems(), text);
			if (item != null) {
				tree.setSelection(item);
				Event e = new Event();
				e.item = item;
				tree.notifyListeners(SWT.Selection, e);
				return;
			}
		}
		throw new IllegalStateException("No item " + text); //$NON-NLS-1$
	}

	/**
	 * @return the texts of the items of the trees of the composite, the items opened
	 */
	public static List<String> items(Composite comp) {
		List<String> texts = new ArrayList<>();
		for (Control c : controls(comp, Tree.class)) {
			find((Tree) c, ((Tree) c).getItems(), null, texts);
		}
		return texts;
	}

	private static TreeItem find(Tree tree, TreeItem[] items, String text) {
		return find(tree, items, text, new ArrayList<>());
	}

	private static TreeItem find(Tree tree, TreeItem[] items, String text, List<String> texts) {
		for (TreeItem item : items) {
			// Every visited text is recorded, the matching one included. items() passes a null
			// text, which matches nothing, so the whole tree is walked.
			texts.add(item.getText());
			if (item.getText().equals(text)) {
				return item;
			}
			// The Expand event goes first so that trees filling in children when expanded create
			// them before they are read. setExpanded fires no event.
			Event e = new Event();
			e.item = item;
			tree.notifyListeners(SWT.Expand, e);
			item.setExpanded(true);
			TreeItem found = find(tree, item.getItems(), text, texts);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the controls of that kind in the composite, in depth-first order
	 */
	public static List<Control> controls(Composite comp, Class<? extends Control> kind) {
		List<Control> found = new ArrayList<>();
		for (Control c : comp.getChildren()) {
			// A matching composite is also searched for matching children.
			if (kind.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Composite child) {
				found.addAll(controls(child, kind));
			}
		}
		return found;
	}
}
