/*
 * XML node type for the wizard list, mapping element names to integer types and remembering the
 * file each node was parsed from.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

public class WizListElement extends AbstractXMLElement
{

	private static final long serialVersionUID = 1L;

	/**
	 * The TYPE_ values 0 to 5 are the positions of the names in supportedElements, so the two must
	 * change together; for example, clan sits at index 5, matching TYPE_CLAN.
	 */
	public final static int TYPE_UNKNOWN       = -1;
	public final static int TYPE_WIZARDS       = 0;
	public final static int TYPE_GROUP         = 1;
	public final static int TYPE_WIZARD_LIST   = 2;
	public final static int TYPE_WIZARD        = 3;
	public final static int TYPE_VENDOR        = 4;
	public final static int TYPE_CLAN          = 5;

	public final static String UNKNOWN_VENDOR  = "Unknown";
	public final static String DESCRIPTION     = "description";
	public final static String VENDOR          = "vendor";
	public final static String NAME            = "name";
	public final static String TIP             = "tip";
	public final static String HREF            = "href";
	public final static String NATURE          = "nature";
	
	private final static String CPP_NATURE     = "cpp";

	private final static String [] supportedElements = { "wizards", "group", "wizard_list", "wizard", "vendor", "clan" };
	
	/**
	 * Set from the factory's current file when the node is created, so nodes from different files
	 * can be told apart.
	 */
	String parseFilename;

	public WizListElement(String typeString, String parseFilename)
	{
		super(typeString);
		this.parseFilename = parseFilename;
	}
	
	public String getFilename()
	{
		return parseFilename;
	}

	@Override
	public int getType()
	{
		return getType(supportedElements);
	}
	
	public static boolean isSupported(String name)
	{
		return isSupported(supportedElements, name);
	}
	
	public String getNature()
	{
		return getProperty(NATURE);
	}
}
