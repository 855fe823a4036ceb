package com.fenvavio.utils.xmlparser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * An element of a parsed XML document: its attributes are its properties, its text is the property
 * {@link #CHARACTERS}; it knows its parent and its child elements.
 */
public abstract class AbstractXMLElement extends Properties {
	private static final long serialVersionUID = 1L;

	/** The property that holds the element's text */
	public static final String CHARACTERS = "characters"; //$NON-NLS-1$
	/** Types of the wizard list: a group of wizards (board), a list of wizards (slot), a wizard (part), a vendor, a clan */
	public static final int BOARD = 1, SLOT = 2, PART = 3, VENDOR = 4, CLAN = 5;

	private final String typeString;
	private AbstractXMLElement parent;
	/**
	 * Children are kept in the order they were attached, which the parser makes document order.
	 * findType and toXML keep that order.
	 */
	private final List<AbstractXMLElement> children = new ArrayList<>();

	/**
	 * @param typeString the element name
	 */
	protected AbstractXMLElement(String typeString) {
		this.typeString = typeString;
	}

	/**
	 * @return the element's type, as its subclass numbers the element names
	 */
	public abstract int getType();

	/**
	 * @return the index of this element's name in names, -1 if it is not there
	 */
	protected int getType(String[] names) {
		// The position in names is the type number, so the order of names fixes the numbers.
		// Example: names {"a", "b"} make an element named b type 1.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(typeString)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return true if name is one of names
	 */
	protected static boolean isSupported(String[] names, String name) {
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the element name
	 */
	public String getTypeString() {
		return typeString;
	}

	public Object[] getChildren() {
		return children.toArray();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * @return the parent element, null at the root
	 */
	public AbstractXMLElement getParent() {
		return parent;
	}

	public void removeChild(AbstractXMLElement child) {
		children.remove(child);
	}

	/**
	 * Makes this element the last child of newParent.
	 */
	public void setParentRelationship(AbstractXMLElement newParent) {
		// An earlier parent keeps this element among its children unless removeChild is called on
		// it first.
		parent = newParent;
		if (newParent != null) {
			newParent.children.add(this);
		}
	}

	/**
	 * @param elementOrArray an element or an array of elements
	 * @return the elements named name among them and all their descendants, in document order
	 */
	public static Object[] findType(Object elementOrArray, String name) {
		List<AbstractXMLElement> found = new ArrayList<>();
		find(elementOrArray, e -> e.getTypeString().equals(name), found);
		return found.toArray();
	}

	/**
	 * @param elementOrArray an element or an array of elements
	 * @return the elements of that type among them and all their descendants, in document order
	 */
	public static Object[] findType(Object elementOrArray, int type) {
		List<AbstractXMLElement> found = new ArrayList<>();
		find(elementOrArray, e -> e.getType() == type, found);
		return found.toArray();
	}

	private static void find(Object elementOrArray, java.util.function.Predicate<AbstractXMLElement> test,
			List<AbstractXMLElement> found) {
		// An array is walked item by item. An element is tested before its children, which gives
		// document order. Anything else, null included, adds nothing.
		if (elementOrArray instanceof Object[] array) {
			for (Object o : array) {
				find(o, test, found);
			}
		} else if (elementOrArray instanceof AbstractXMLElement element) {
			if (test.test(element)) {
				found.add(element);
			}
			find(element.getChildren(), test, found);
		}
	}

	/**
	 * @return the elements and their descendants written as XML
	 */
	public static String toXML(Object[] elements) {
		StringBuilder sb = new StringBuilder();
		for (Object o : elements) {
			if (o instanceof AbstractXMLElement element) {
				element.toXML(sb);
			}
		}
		return sb.toString();
	}

	private void toXML(StringBuilder sb) {
		sb.append('<').append(typeString);
		// Attributes come out in the order of the Properties table, not in document order. The
		// text property is written as content instead of as an attribute.
		for (Enumeration<?> names = propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (!CHARACTERS.equals(name)) {
				sb.append(' ').append(name).append("=\"").append(escape(getProperty(name))).append('"'); //$NON-NLS-1$
			}
		}
		sb.append('>');
		String text = getProperty(CHARACTERS);
		if (text != null) {
			sb.append(escape(text));
		}
		for (AbstractXMLElement child : children) {
			child.toXML(sb);
		}
		sb.append("</").append(typeString).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the text with its XML markup characters written as entities
	 */
	public static String escape(String s) {
		// & is replaced first so the & of the entities added afterwards is not escaped again.
		// Example: a<b&c becomes a&lt;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	/**
	 * Properties compares by content. Identity keeps two elements with equal attributes apart, so
	 * removeChild on the children list removes exactly the given element.
	 */
	@Override
	public synchronized boolean equals(Object o) {
		return this == o;
	}

	/**
	 * Matches the identity equals.
	 */
	@Override
	public synchronized int hashCode() {
		return System.identityHashCode(this);
	}
}
