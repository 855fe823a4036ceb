package com.fenvavio.utils.general;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The common base of the product's activators: images, plug-in data files, tracing, logging and error reports.
 */
public abstract class AbstractCommonActivator extends AbstractUIPlugin {
	private static final String ICONS = "icons/"; //$NON-NLS-1$
	private static final String DATA = "data/"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs after super.start, so the plug-in is fully started when post_start is called.
		post_start(context);
	}

	/**
	 * Called once the plug-in has started
	 */
	public abstract void post_start(BundleContext bc);

	/**
	 * Register the icon file name of this plug-in's icons folder under the key name
	 */
	protected void declareImage(String name) {
		// An icon missing from the bundle registers nothing. getImage with that name then returns
		// null.
		ResourceLocator.imageDescriptorFromBundle(getPluginID(), ICONS + name)
				.ifPresent(descriptor -> getImageRegistry().put(name, descriptor));
	}

	/**
	 * @return the image of the key, null for an unknown key
	 */
	public org.eclipse.swt.graphics.Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * @return the image descriptor of the key, null for an unknown key
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	public String getPluginID() {
		return getBundle().getSymbolicName();
	}

	/**
	 * @return the file name of this plug-in's data folder, null when there is none
	 */
	public File getPluginDataFile(String name) {
		URL url = getBundle().getEntry(DATA + name);
		if (url == null) {
			return null;
		}
		try {
			// toFileURL gives a real file path, extracting the entry when the bundle is packed as
			// a jar.
			File file = new File(FileLocator.toFileURL(url).getPath());
			return file.exists() ? file : null;
		} catch (IOException e) {
			log(e);
			return null;
		}
	}

	/**
	 * @return true when the debug option "&lt;plug-in id&gt;/debug" is on
	 */
	public boolean isTracing() {
		return isDebugging() || "true".equalsIgnoreCase(Platform.getDebugOption(getPluginID() + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void trace(String msg) {
		if (isTracing()) {
			getLog().log(new Status(IStatus.INFO, getPluginID(), msg));
		}
	}

	public void trace(Throwable t) {
		if (isTracing()) {
			getLog().log(new Status(IStatus.INFO, getPluginID(), t.toString(), t));
		}
	}

	public void log(Throwable t) {
		log(t.toString(), t);
	}

	/**
	 * Log a message, with its exception (may be null)
	 */
	public void log(String msg, Throwable t) {
		// A null exception is logged as INFO, not ERROR.
		getLog().log(new Status(t == null ? IStatus.INFO : IStatus.ERROR, getPluginID(), msg, t));
	}

	/**
	 * Log the error and show it to the user
	 */
	public void reportError(String msg) {
		getLog().log(new Status(IStatus.ERROR, getPluginID(), msg));
		// The bundle's Bundle-Name header is the title of the message box.
		Reporter.showMessageBox(getBundle().getHeaders().get("Bundle-Name"), msg, MessageDialog.ERROR); //$NON-NLS-1$
	}

	/**
	 * Log the exception and show it to the user
	 */
	public void reportException(Throwable t) {
		reportException(t, null);
	}

	/**
	 * Log the exception and show it to the user with the message msg (may be null)
	 */
	public void reportException(Throwable t, String msg) {
		// For example, msg "Save failed" gives "Save failed: " followed by the exception's
		// toString().
		String text = msg == null ? t.toString() : msg + ": " + t; //$NON-NLS-1$
		log(text, t);
		Reporter.showMessageBox(getBundle().getHeaders().get("Bundle-Name"), text, MessageDialog.ERROR); //$NON-NLS-1$
	}
}
