/*
 * Plug-in activator that publishes its single instance through a static getter and fills the image
 * registry with icon keys. Some keys are backed by images declared from this bundle, and others
 * point at icon files inside other Eclipse plug-ins.
 */
package com.fenvavio.quickstart;

import com.fenvavio.utils.general.AbstractCommonActivator;
import com.fenvavio.utils.icons.IconsUtils;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractCommonActivator {
	public static final String IMG_NXP_LOGO_32 = "icon_32x32.png"; //$NON-NLS-1$
	public static final String QUICKSTART_ICON = "quickstart.png"; //$NON-NLS-1$
	/**
	 * Set by the constructor, so getDefault returns null until the framework has created the
	 * activator.
	 */
	private static Activator instance;
	private static void setInstance(Activator a) {
		instance = a;
	}

	public static Activator getDefault() {
		return instance;
	}

	/**
	 * Constructor
	 */
	public Activator() {
		super();
		// Publishing the instance here lets code such as QSEntry reach the image registry, logging
		// and tracing through getDefault.
		setInstance(this);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Icons bundled with this plug-in
		declareImage(Activator.IMG_NXP_LOGO_32);
		// Keys declared here are file names of images shipped with this plug-in, so the key
		// doubles as the image name.
		declareImage(Activator.QUICKSTART_ICON);
		declareImage(IConstants.ICON_DEBUG);
		declareImage(IConstants.ICON_IMPORT_PROJ_WIZ);
		declareImage(IConstants.ICON_BUILD);

		// Icons taken from other plug-ins
		IconsUtils.registerImage(reg, IConstants.ICON_CHEATSHEET, "org.eclipse.ui.cheatsheets", //$NON-NLS-1$
				"view16/cheatsheet_view.png"); //$NON-NLS-1$
		// Each key below is bound to an icon path inside the named plug-in, so it only resolves
		// when that plug-in provides the file at that path.
		IconsUtils.registerImage(reg, IConstants.ICON_C_FILE, "org.eclipse.cdt.ui", "/etool16/newcfile_wiz.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		IconsUtils.registerImage(reg, IConstants.ICON_C_PROJECT, "org.eclipse.cdt.ui", "obj16/cprojects.gif"); //$NON-NLS-1$ //$NON-NLS-2$

		IconsUtils.registerImage(reg, IConstants.ICON_EXPORT, "org.eclipse.ui.ide", //$NON-NLS-1$
				"full/etool16/exportzip_wiz.png"); //$NON-NLS-1$
		IconsUtils.registerImage(reg, IConstants.ICON_HELP, "org.eclipse.ui", //$NON-NLS-1$
				"full/etool16/help_contents.png"); //$NON-NLS-1$
		IconsUtils.registerImage(reg, IConstants.ICON_IMPORT, "org.eclipse.cdt.debug.ui", "elcl16/import.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		IconsUtils.registerImage(reg, IConstants.ICON_SETTINGS, "org.eclipse.ui.ide", //$NON-NLS-1$
				"full/elcl16/configs.png"); //$NON-NLS-1$
	}

	/**
	 * No extra start-up work is needed beyond what the base activator does.
	 */
	@Override
	public void post_start(BundleContext bc) {
		// nothing to do
	}
}
