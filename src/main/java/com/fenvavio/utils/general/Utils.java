package com.fenvavio.utils.general;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.FrameworkUtil;

/**
 * General helpers: selections, the Project Explorer, the product's folders.
 */
public class Utils {
	/** Widget data key naming a widget for UI tests */
	public static final String SWTBOT_KEY = "org.eclipse.swtbot.widget.key"; //$NON-NLS-1$
	private static final Pattern MACRO = Pattern.compile("\\$\\{([^${}]+)\\}"); //$NON-NLS-1$
	private static final int MAX_PASSES = 10;
	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

	/**
	 * @return the ids of the views whose selection names the current project
	 */
	public static String[] getStandardViewList() {
		return new String[] { PROJECT_EXPLORER, "org.eclipse.cdt.ui.CView", "org.eclipse.ui.views.ResourceNavigator" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the resource of the first element of the selection (itself perhaps a selection), null if none
	 */
	public static IResource getProjectResource(IStructuredSelection selection) {
		Object element = selection == null ? null : selection.getFirstElement();
		while (element instanceof IStructuredSelection inner) {
			element = inner.getFirstElement();
		}
		return element == null ? null : Adapters.adapt(element, IResource.class);
	}

	/**
	 * @return the project selected in the Project Explorer, null if none. Call on the UI thread.
	 */
	public static IProject getSelectedProject() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		ISelection selection = window.getSelectionService().getSelection(PROJECT_EXPLORER);
		if (selection instanceof IStructuredSelection ssel) {
			IResource resource = getProjectResource(ssel);
			if (resource != null) {
				return resource.getProject();
			}
		}
		return null;
	}

	/**
	 * Select and reveal the selection in the Project Explorer
	 */
	public static void expandInProjectExplorer(ISelection selection) {
		Runnable reveal = () -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			if (page == null) {
				return;
			}
			try {
				IViewPart view = page.showView(PROJECT_EXPLORER, null, IWorkbenchPage.VIEW_VISIBLE);
				if (view instanceof ISetSelectionTarget target) {
					target.selectReveal(selection);
				}
			} catch (PartInitException e) {
				Reporter.log(e);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(reveal);
	}

	/**
	 * Select the project in the Project Explorer, so that the selection-based commands act on it
	 */
	public static void selectProjectInExplorer(IProject project) {
		expandInProjectExplorer(new StructuredSelection(project));
	}

	/**
	 * @return the folder the IDE is installed in
	 */
	public static IPath getIDEHome() {
		return IPath.fromOSString(Platform.getInstallLocation().getURL().getPath());
	}

	/**
	 * @return the folder of the wizard scripts (WizardList.wiz and help/), shipped with this plug-in
	 */
	public static IPath getWizardHome() {
		return getPluginFolder("wizards"); //$NON-NLS-1$
	}

	/**
	 * @return the folder of the examples, shipped with this plug-in
	 */
	public static IPath getExamplesHome() {
		return getPluginFolder("examples"); //$NON-NLS-1$
	}

	private static IPath getPluginFolder(String name) {
		URL url = FrameworkUtil.getBundle(Utils.class).getEntry(name + '/');
		try {
			return url == null ? null : IPath.fromOSString(FileLocator.toFileURL(url).getPath());
		} catch (IOException e) {
			Reporter.log(e);
			return null;
		}
	}

	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	/**
	 * Open the URL outside the IDE
	 *
	 * @param external use the system's program for it rather than the workbench browser
	 */
	public static void launch(String url, boolean external) {
		try {
			if (external || !PlatformUI.isWorkbenchRunning()) {
				Program.launch(url);
			} else {
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URI(url).toURL());
			}
		} catch (Exception e) {
			Reporter.log(e);
		}
	}

	/**
	 * @return the text with line breaks put in at about width columns
	 */
	public static String wrapText(String text, int width) {
		StringBuilder sb = new StringBuilder();
		int column = 0;
		for (String word : text.split(" ")) { //$NON-NLS-1$
			if (column > 0 && column + word.length() >= width) {
				sb.append('\n');
				column = 0;
			} else if (column > 0) {
				sb.append(' ');
				column++;
			}
			sb.append(word);
			int nl = word.lastIndexOf('\n');
			column = nl >= 0 ? word.length() - nl - 1 : column + word.length();
		}
		return sb.toString();
	}

	/**
	 * @return true when the IDE runs in debug mode (-debug), which asks for extra logging
	 */
	public static boolean isSpecialDebugMode() {
		return Platform.inDebugMode();
	}

	/**
	 * @return the text with each ${NAME} that names a system property or an environment variable replaced by its value
	 */
	public static String replaceSystemVariables(String text) {
		return replace(text, name -> System.getProperty(name, System.getenv(name)), false, false);
	}

	/**
	 * @param recursive true if replaced values are themselves expanded
	 * @return the text with each ${KEY} of the pairs replaced by its value; other macros stay
	 */
	public static String replaceVariables(String text, KeyValuePair[] pairs, boolean recursive) {
		return replaceVariables(text, pairs, recursive, false);
	}

	/**
	 * @param recursive       true if replaced values are themselves expanded
	 * @param keepEmptyMacros true if a macro whose value is empty stays as it is
	 * @return the text with each ${KEY} of the pairs replaced by its value; other macros stay
	 */
	public static String replaceVariables(String text, KeyValuePair[] pairs, boolean recursive, boolean keepEmptyMacros) {
		return replace(text, name -> {
			KeyValuePair pair = KeyValuePair.findKey(pairs, name);
			return pair == null ? null : pair.getValue();
		}, recursive, keepEmptyMacros);
	}

	/**
	 * @param recursive true if replaced values are themselves expanded
	 * @return the text with each ${KEY} of the properties replaced by its value; other macros stay
	 */
	public static String replaceVariables(String text, Properties props, boolean recursive) {
		return replace(text, props::getProperty, recursive, false);
	}

	private static String replace(String text, Function<String, String> values, boolean recursive, boolean keepEmpty) {
		String result = text;
		for (int pass = 0; result != null && pass < (recursive ? MAX_PASSES : 1); pass++) {
			StringBuilder sb = new StringBuilder();
			Matcher m = MACRO.matcher(result);
			while (m.find()) {
				String value = values.apply(m.group(1));
				if (value != null && !(keepEmpty && value.isEmpty())) {
					m.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
			}
			m.appendTail(sb);
			if (sb.toString().equals(result)) {
				break;
			}
			result = sb.toString();
		}
		return result;
	}
}
