package com.fenvavio.quickstart;

public interface IConstants {
	String ICON_C_PROJECT = "cprojects"; //$NON-NLS-1$
	String ICON_C_FILE = "newcfile"; //$NON-NLS-1$
	String ICON_BUILD = "build_exec.png"; //$NON-NLS-1$
	String ICON_SETTINGS = "settings"; //$NON-NLS-1$
	String ICON_DEBUG = "debug_exc.png"; //$NON-NLS-1$
	String ICON_IMPORT = "import_wiz"; //$NON-NLS-1$
	String ICON_EXPORT = "export"; //$NON-NLS-1$
	String ICON_HELP = "help"; //$NON-NLS-1$
	String ICON_CHEATSHEET = "cheatsheet_obj"; //$NON-NLS-1$
	String ICON_IMPORT_PROJ_WIZ = "importproj_wiz.png"; //$NON-NLS-1$

	// elements in the quickstart configuration file
	String CFG_TYPE = "type"; //$NON-NLS-1$
	String CFG_OPTION = "option"; //$NON-NLS-1$
	String CFG_ID = "id"; //$NON-NLS-1$
	String CFG_LABEL = "label"; //$NON-NLS-1$
	String CFG_OPTION_ID = "option_id"; //$NON-NLS-1$
	String CFG_MODE = "mode"; //$NON-NLS-1$
}
