package com.fenvavio.quickstart.views.wizards.advimport;

import org.eclipse.core.resources.IProject;

/**
 * Import status 
 * 
 *
 */
public class ImportStatus {
	private IProject project;
	private final String xmlFile;
	private String msg;
	private int maxBuildSeverity;
	
	public ImportStatus(String xmlFile){
		this(xmlFile, null);
	}

	public ImportStatus(String xmlFile, String msg){
		this.xmlFile = xmlFile;
		this.msg = msg;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		if (maxBuildSeverity > 0){
			sb.append(String.format("Build errors - severity %d \n", maxBuildSeverity));
		}
		if (project != null){
			sb.append(String.format("Project: %s \n", project.getName()));
		}
		if (xmlFile != null){
			sb.append(String.format("XML File: %s \n", xmlFile));
		}
		if (msg != null){
			sb.append(String.format("Message: %s \n", msg));
		}
		return sb.toString();
	}
	/**
	 * @return the maxBuildSeverity
	 */
	public int getMaxBuildSeverity() {
		return maxBuildSeverity;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}
	/**
	 * @return the xmlFile
	 */
	public String getXmlFile() {
		return xmlFile;
	}
	/**
	 * @param project the project to set
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
	/**
	 * @param maxBuildSeverity the maxBuildSeverity to set
	 */
	public void setMaxBuildSeverity(int maxBuildSeverity) {
		this.maxBuildSeverity = maxBuildSeverity;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
