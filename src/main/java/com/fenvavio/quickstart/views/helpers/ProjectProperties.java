/*
 * Typed getters over a Properties map for the "description" and "name" keys, each null when
 * absent.
 */
package com.fenvavio.quickstart.views.helpers;

import java.util.Properties;

/**
 * Properties for the project.
 * 
 */
public class ProjectProperties extends Properties {

	private static final long serialVersionUID = -1L;

	public String getDescription() {
		return getProperty("description");
	}

	public String getName() {
		return getProperty("name");
	}
}
