package com.fenvavio.quickstart;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Extensions that a test contributes for its own run.
 */
public final class TestRegistry {
	/**
	 * @return the extension that the plugin.xml text contributes, on behalf of this plug-in
	 */
	public static IExtension add(String extensionXml) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// A fresh id per call keeps contributions from clashing. The lookup below joins it to the
		// plug-in id, e.g. "test123" is found as "<plug-in id>.test123".
		String id = "test" + System.nanoTime(); //$NON-NLS-1$
		// Only the first "<extension " tag, with its trailing space, gets the id. Text without
		// that tag leaves nothing to find the extension by.
		String xml = "<?xml version=\"1.0\"?><plugin>" + extensionXml.replaceFirst("<extension ", "<extension id=\"" + id + "\" ") + "</plugin>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// The contribution is not persisted, so it lasts for this run only.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(Activator.getDefault().getBundle()), false, null, null, null);
		return registry.getExtension(Activator.getDefault().getPluginID() + '.' + id);
	}

	public static void remove(IExtension extension) {
		Platform.getExtensionRegistry().removeExtension(extension, null);
	}
}
