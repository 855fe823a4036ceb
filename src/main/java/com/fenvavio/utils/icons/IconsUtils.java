package com.fenvavio.utils.icons;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;

/**
 * Icons taken from other plug-ins.
 */
public class IconsUtils {
	/**
	 * Register under key the icon at path in the icons folder of the plug-in bundleId.
	 */
	public static void registerImage(ImageRegistry reg, String key, String bundleId, String path) {
		String file = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
		ResourceLocator.imageDescriptorFromBundle(bundleId, "icons/" + file) //$NON-NLS-1$
				.ifPresent(descriptor -> reg.put(key, descriptor));
	}
}
