package com.fenvavio.quickstart.views.helpers;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ProjectPropertiesFilterStream extends FileInputStreamFilter {
	private static Properties toProperties(ProjectProperties project) {
		Properties props = new Properties();
		String name = project.getName();
		if (name != null) {
			props.setProperty("name", name);
		}
		return props;
	}

	/**
	 * Constructor.
	 * 
	 * @param f
	 *            File to read.
	 * @param project
	 *            Project properties to substitute.
	 * @throws IOException
	 */
	public ProjectPropertiesFilterStream(File f, ProjectProperties project) throws IOException {
		super(f.getAbsolutePath(), toProperties(project));
	}
}
