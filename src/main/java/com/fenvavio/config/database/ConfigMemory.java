package com.fenvavio.config.database;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A memory map: named regions (Flash, RAM) with their location and size. In XML, the &lt;memory name type location
 * size&gt; children of an element.
 */
public class ConfigMemory {
	private static final String MEMORY = "memory"; //$NON-NLS-1$

	/** A region of the memory map */
	public record Region(String name, String type, String location, String size) {
	}

	private final List<Region> regions = new ArrayList<>();

	/**
	 * @return the memory map of the &lt;memory&gt; children of the element
	 */
	public static ConfigMemory fromXML(Element parent) {
		ConfigMemory memory = new ConfigMemory();
		// getElementsByTagName finds &lt;memory&gt; elements at any depth below the parent, in
		// document order, not only its direct children.
		NodeList list = parent.getElementsByTagName(MEMORY);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// This goes through put, so a later region with a name already read replaces the
			// earlier one. A missing attribute reads as "".
			memory.put(new Region(e.getAttribute("name"), e.getAttribute("type"), e.getAttribute("location"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					e.getAttribute("size"))); //$NON-NLS-1$
		}
		return memory;
	}

	/**
	 * @return the memory map as a &lt;memoryConfiguration&gt; element, "" for none
	 */
	public static String toXML(ConfigMemory memory) {
		// A null or empty map gives "", which setMemoryConfig reads back as an empty map.
		if (memory == null || memory.regions.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder("<memoryConfiguration>\n"); //$NON-NLS-1$
		for (Region r : memory.regions) {
			// Each value is escaped, so a quote or an ampersand in a value cannot break the
			// attribute.
			sb.append(String.format("  <memory name=\"%s\" type=\"%s\" location=\"%s\" size=\"%s\"/>\n", AbstractXMLElement.escape(r.name()), //$NON-NLS-1$
					AbstractXMLElement.escape(r.type()), AbstractXMLElement.escape(r.location()), AbstractXMLElement.escape(r.size())));
		}
		return sb.append("</memoryConfiguration>\n").toString(); //$NON-NLS-1$
	}

	/**
	 * Adds the region, or replaces the region of the same name.
	 */
	public void put(Region region) {
		// Removing first keeps at most one region per name. The new region goes to the end of the
		// list.
		remove(region.name());
		regions.add(region);
	}

	/**
	 * Removes the region of that name.
	 */
	public void remove(String name) {
		regions.removeIf(r -> r.name().equals(name));
	}

	public List<Region> getRegions() {
		// This is the live list. setMemoryConfig clears and refills it in place.
		return regions;
	}
}
