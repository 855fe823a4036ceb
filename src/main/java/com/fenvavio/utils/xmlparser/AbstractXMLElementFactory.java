package com.fenvavio.utils.xmlparser;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Tells the {@link XMLParser} which elements to make of a document and how.
 */
public abstract class AbstractXMLElementFactory {
	/**
	 * @return true if an element of that name is made
	 */
	public abstract boolean elementSupported(String name);

	/**
	 * @return true if the attribute is expanded into child elements
	 */
	public abstract boolean expandAttribute(String attribute, AbstractXMLElement attrDecl, AbstractXMLElement parent);

	public abstract String getID();

	public abstract int getParserFlags();

	public abstract Object[] getRoot();

	public abstract void setRoot(Object[] root);

	/**
	 * @return true if the element, with its content, is left out
	 */
	public abstract boolean ignoreElement(String name, Attributes atts);

	/**
	 * @return true if an element that is not supported is left out silently
	 */
	public abstract boolean ignoreUnsupported(String name);

	/**
	 * @return the name under which an element is made
	 */
	public abstract String mapElementName(String name);

	public abstract AbstractXMLElement newElement(String typeString);

	/**
	 * @return the stream that is parsed instead of source (after macro substitution, for example)
	 */
	public abstract InputStream filterStream(InputStream source);

	/**
	 * @return the stream of an included document, null if there is none
	 */
	public abstract InputStream getStream(String href);

	public abstract void setCurrentFile(String filename);

	public abstract String getCurrentFile();

	public abstract boolean useCache();
}
