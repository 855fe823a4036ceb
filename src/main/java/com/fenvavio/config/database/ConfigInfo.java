package com.fenvavio.config.database;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The memory map and flash driver of a target.
 */
public class ConfigInfo {
	private static final String FLASH_DRIVER = "flashDriver"; //$NON-NLS-1$

	private ConfigMemory memory;
	private String flashDriver;

	public ConfigInfo(ConfigMemory memory, String flashDriver) {
		this.memory = memory == null ? new ConfigMemory() : memory;
		this.flashDriver = flashDriver;
	}

	/**
	 * Reads a memory configuration file: a root element (its flashDriver attribute, if any, is the flash driver) with
	 * &lt;memory name type location size&gt; children.
	 * 
	 * @param merge true to add its regions to the memory map (replacing those of the same name), false to replace the
	 *              memory map
	 */
	public void importMemory(File file, boolean merge) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		ConfigMemory imported = ConfigMemory.fromXML(root);
		if (!merge) {
			memory = new ConfigMemory();
		}
		imported.getRegions().forEach(memory::put);
		if (root.hasAttribute(FLASH_DRIVER)) {
			flashDriver = root.getAttribute(FLASH_DRIVER);
		}
	}

	/**
	 * Removes the named region from the memory map.
	 */
	public void deleteMemory(String name) {
		memory.remove(name);
	}

	public ConfigMemory getConfigMemory() {
		return memory;
	}

	public void setFlashDriver(String flashDriver) {
		this.flashDriver = flashDriver;
	}

	public String getFlashDriver() {
		return flashDriver;
	}
}
