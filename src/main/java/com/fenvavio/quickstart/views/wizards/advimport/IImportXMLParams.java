/*
 * Defines the string names used for import parameters and how an implementation exposes them.
 * getParameters returns the parameters as an array of Properties, and getParameterValue returns
 * one value as a String when given a name. As interface fields, every constant is implicitly
 * public, static and final. The names in the first group mostly share the PARAM_ prefix. The
 * second group holds lower-case keys such as type, value and mode, followed by strings prefixed
 * PARAM_TYPE_ and PARAM_MODE_.
 */
package com.fenvavio.quickstart.views.wizards.advimport;

import java.util.Properties;

public interface IImportXMLParams {

	// Parameters visible outside this interface
	public final static String KEY_INSTALL_HOME	= "INSTALL_HOME";
	public final static String WIZARD_HOME		= "WIZARD_HOME";
	public final static String PARAM_SCRIPT_DIR = "PARAM_script_dir";
	public final static String PARAM_DEFAULT_VENDOR = "PARAM_default_vendor";
	public final static String PARAM_DEFAULT_CHIP = "PARAM_default_chip";
	public final static String PARAM_CHIP_FILTER = "PARAM_chip_filter";
	public final static String PARAM_PROJECT = "PARAM_project";
	public final static String PARAM_VENDOR	= "PARAM_vendor";
	public final static String PARAM_CHIP = "PARAM_chip";
	/**
	 * This key is a prefix of PARAM_SCRIPT_DIR, so a startsWith test on it also matches
	 * "PARAM_script_dir".
	 */
	public final static String PARAM_SCRIPT_BASE = "PARAM_script";
	public final static String PARAM_YEAR = "PARAM_year";
	public final static String PARAM_DATE = "PARAM_date";
	public final static String PARAM_PROJECT_ROOT = "PARAM_project_root";
	/**
	 * Unlike the keys above it, this value lacks the PARAM_ prefix, so a prefix test on PARAM_
	 * does not pick it up.
	 */
	public final static String PARAM_PROJECT_ROOT_REPLACE = "__PROJECT_ROOT__";
	public final static String CONST_MACRO_START		= "MacroStart";
	public final static String CONST_MACRO_END			= "MacroEnd";
	
	
	// Wizard Parameter/Property stuff - don't use outside this XML stuff!
	public final static String PARAM_TYPE = "type";
	public final static String PARAM_DESCRIPTION = "description";
	public final static String PARAM_VALUE = "value";
	public final static String PARAM_INIT_VALUE = "initialvalue";
	public final static String PARAM_NAME = "name";
	public final static String PARAM_MODE = "mode";
	public final static String PARAM_TIP = "tip";
	public final static String PARAM_TEST = "test";
	public final static String PARAM_FILES = "files";
	public final static String PARAM_VALIDATE = "validate";
	public final static String PARAM_VALIDATE_FAIL_MSG = "failmsg";
	/**
	 * The casing varies: dirBrowser, fileBrowser, endGroup and radiobutton differ, so a
	 * case-sensitive equals needs the exact spelling.
	 */
	public final static String PARAM_TYPE_TEXT = "text";
	public final static String PARAM_TYPE_LABEL = "label";
	public final static String PARAM_TYPE_LINK = "link";
	public final static String PARAM_TYPE_BROWSE_DIR = "dirBrowser";
	public final static String PARAM_TYPE_BROWSE_FILE = "fileBrowser";
	public final static String PARAM_TYPE_BROWSE_PROJECT = "projectBrowser";
	public final static String PARAM_TYPE_HOME = "installHome";
	public final static String PARAM_TYPE_TITLE = "title";
	public final static String PARAM_TYPE_COMBO = "combo";
	public final static String PARAM_TYPE_CHECKBOX = "checkbox";
	public final static String PARAM_TYPE_RADIO_Button = "radiobutton";
	public final static String PARAM_TYPE_GROUP_START = "group";
	public final static String PARAM_TYPE_GROUP_END = "endGroup";
	public final static String PARAM_TYPE_PAGE = "page";
	public final static String PARAM_TYPE_PAGE_END = "endPage";
	public final static String PARAM_TYPE_IMPORT_WIZARD = "importWizard";
	public final static String PARAM_TYPE_CONFIG_MEMORY_EDITOR	= "memoryEditor";
	public final static String PARAM_MODE_ADVANCED = "advanced";
	public final static String PARAM_MODE_HIDDEN = "hidden";
	
	
	/**
	 * Each array element is its own Properties object; the interface fixes neither order nor
	 * whether null may be returned.
	 */
	Properties[] getParameters();
	
	/**
	 * Takes a name and returns a single String, while getParameters gives the full set.
	 */
	String getParameterValue(String name);
	
}
