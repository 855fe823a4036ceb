/*
 * Loads the wizard catalogue from an XML list file in the wizard home and reshapes it into a tree
 * rooted at vendors. getRoot parses lazily and caches the result. Parsing builds elements through
 * WizListFactory. createVendors then hangs each top-level clan and group under a vendor node, and
 * mergeClans folds together same-described clans within each vendor. The returned array holds only
 * vendor elements.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

public class WizList extends XMLParser
{
	private final static String WIZARD_LIST_NAME = "WizardList.wiz";

	/**
	 * Cached parse result that stays null until the list file exists and is parsed, so getRoot
	 * tries again on each call until then.
	 */
	Object[] root = null;

	public WizList()
	{
	}

	public void dispose()
	{
	}
	
	private Object[] parse(File xmlFile)
	{
		Object[] result = null;
		WizListFactory factory = new WizListFactory();
		result = parseXML(xmlFile, factory);
		// Vendors must be created before merging, because mergeClans only looks for clans beneath
		// vendor elements.
		return mergeClans(createVendors(factory, result));
	}
	
	/**
	 * vendors and vendorElements are parallel lists: the name at index i belongs to the element at
	 * index i, so each vendor name gets one node and repeated names reuse it.
	 */
	private static WizListElement findVendor(WizListFactory factory, String vendor, ArrayList<WizListElement> vendorElements, ArrayList<String> vendors)
	{
		WizListElement e = null;
		for (int i = 0; i < vendors.size(); i++)
		{
			String v = vendors.get(i);
			
			if (vendor.equals(v))
			{
				e = vendorElements.get(i);
				break;
			}
		}
		
		// If not found, create a new vendor
		if (e == null)
		{
			vendors.add(vendor);
			e = (WizListElement)factory.newElement(WizListElement.VENDOR);
			e.setProperty(WizListElement.VENDOR, vendor);
			e.setProperty(WizListElement.TIP, vendor);
			vendorElements.add(e);
		}
		return e;
	}
	
	private static Object[] mergeClans(Object[] root)
	{
		Object[] vendors = AbstractXMLElement.findType(root, WizListElement.TYPE_VENDOR);
		
	    for (Object vendor : vendors)
	    {
	    	Object[] clans = AbstractXMLElement.findType(vendor, WizListElement.TYPE_CLAN);
		    for (Object clan : clans)
			{
				WizListElement currentClan = (WizListElement)clan;
				
				if (currentClan != null)
				{
					mergeClan(currentClan, clans);
				}
			}
		}
	    
	    // Drop clans left empty by the merge
	    for (Object vendor : vendors)
	    {
	    	Object[] clans = AbstractXMLElement.findType(vendor, WizListElement.TYPE_CLAN);
		    for (Object clan : clans)
			{
				WizListElement currentClan = (WizListElement)clan;
				
				if (!currentClan.hasChildren())
				{
					currentClan.getParent().removeChild(currentClan);
				}
			}
		}
		
		return root;
	}
	
	private static void mergeClan(WizListElement currentClan, Object[] clans)
	{
	    for (Object otherClan : clans)
	    {
			if (otherClan != null && otherClan != currentClan)
			{
				WizListElement clan = (WizListElement)otherClan;
    			
    			// Clans match on description alone, so same-described clans of one vendor pool
    			// their wizards; every compared clan needs a description.
    			if (clan.getProperty(WizListElement.DESCRIPTION).equals(currentClan.getProperty(WizListElement.DESCRIPTION)))
    			{    				
    				Object[] kids = clan.getChildren();
    				
    				for (Object kid : kids)
    				{
    					WizListElement child = (WizListElement)kid;
    					child.setParentRelationship(currentClan);
    					// Each child moves to currentClan and leaves the old clan, which the
    					// second pass in mergeClans drops once it is empty.
    					clan.removeChild(child);
    				}
    			}
			}
		}
	}
	
	private static Object[] createVendors(WizListFactory factory, Object[] root)
	{
		ArrayList<String> vendors = new ArrayList<String>();
		ArrayList<WizListElement> vendorElements = new ArrayList<WizListElement>();
		
		int[] types = {WizListElement.TYPE_CLAN, WizListElement.TYPE_GROUP};
		for (int type : types)
		{
			Object[] groups = AbstractXMLElement.findType(root, type);
			
			for (Object group : groups)
			{
				if (group instanceof WizListElement)
				{
					WizListElement wle = (WizListElement)group;
					
					// Don't process clan's members.
					if (wle.getParent().getType() != WizListElement.TYPE_CLAN)
					{
						String vendor = wle.getProperty(WizListElement.VENDOR);
						
						if (vendor == null)
						{
							// Elements with no vendor attribute are gathered under a single
							// Unknown vendor.
							vendor = WizListElement.UNKNOWN_VENDOR;
						}
						WizListElement e = findVendor(factory, vendor, vendorElements, vendors);
						wle.setParentRelationship(e);
					}
				}
			}
		}
		// Only vendor nodes are returned, so any element not placed under a vendor is left out of
		// the new root.
		return vendorElements.toArray(new WizListElement[vendorElements.size()]);
	}

	public Object[] getRoot()
	{
		if (root == null)
		{
			IPath wizHome = Utils.getWizardHome();
			IPath wizard_file = wizHome.append(WIZARD_LIST_NAME);
			File xmlFile = wizard_file.toFile();
			// When the file is missing, root stays null and callers get null.
			if (xmlFile.exists())
			{
				root = parse(xmlFile);
			}
		}
		
		return root;
	}
}
