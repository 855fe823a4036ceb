/*
 * Parser hooks that build WizListElement nodes for the generic XML parser. Only the wizard list
 * element names are accepted and unsupported ones are skipped. Names and streams pass through
 * unchanged, and no attributes are expanded. Each new node is stamped with the file last given to
 * setCurrentFile, so that call has to come before the elements of a file are created.
 */
package com.fenvavio.quickstart.views.wizards.wizlist;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class WizListFactory extends AbstractXMLElementFactory
{

	//*******************************************************************************************************************
	// Constants

	private static final String factoryID = "com.fenvavio.quickstart.wizlist";

	//*******************************************************************************************************************
	// Fields

	private Object[] root;

	//*******************************************************************************************************************
	// Methods

	@Override
	public boolean elementSupported(String name)
	{
		return WizListElement.isSupported(name);
	}

	@Override
	public boolean expandAttribute(String attribute, AbstractXMLElement attrDecl, AbstractXMLElement parent)
	{
		return false;
	}

	@Override
	public String getID()
	{
		return factoryID;
	}

	@Override
	public int getParserFlags()
	{
		return 0;
	}

	public Object[] getRoot()
	{
		return root;
	}
	
	@Override
	public boolean ignoreElement(String name, Attributes atts)
	{
		return false;
	}

	@Override
	public boolean ignoreUnsupported(String name)
	{
		return true;
	}

	@Override
	public String mapElementName(String name)
	{
		return name;
	}

	@Override
	public AbstractXMLElement newElement(String typeString)
	{
		// If no file has been set, getCurrentFile returns null and the node records null.
		return new WizListElement(typeString, getCurrentFile());
	}
	
	public void setRoot(Object[] root)
	{
		this.root = root;
	}

	@Override
	public InputStream filterStream(InputStream source)
	{
		return source;
	}

	@Override
	public InputStream getStream(String href)
	{
		return null;
	}
	
	private String currentFile = null;
	
	public void setCurrentFile(String filename)
	{
		currentFile = filename;
		// Each file change is traced, printing null explicitly when the file is cleared.
		Activator.getDefault().trace(String.format("setCurrentFile:%s", currentFile == null ? "null" : currentFile));
	}
	
	public String getCurrentFile()
	{
		return currentFile;
	}

	public boolean useCache()
	{
		// Reports that parsed results should not be cached.
		return false;
	}
}
