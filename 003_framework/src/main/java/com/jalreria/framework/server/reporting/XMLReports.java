package com.jalreria.framework.server.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML root of a reports description file
 */
@XmlRootElement(name="reports")
public class XMLReports implements Serializable {
	private static final long serialVersionUID = 1L;

	private Collection<XMLReportCommonFile> commonFiles;
	private Collection<XMLReportObject> objects;
	
	/**
	 * Both lists start empty so a file with no commonFile or object elements still gives non-null
	 * collections to iterate.
	 */
	public XMLReports() {
		this.setCommonFiles(new ArrayList<XMLReportCommonFile>());
		this.setObjects(new ArrayList<XMLReportObject>());
	}
	
	/**
	 * @return the commonFiles
	 */
	@XmlElement(name="commonFile")
	public Collection<XMLReportCommonFile> getCommonFiles() {
		return commonFiles;
	}
	/**
	 * @param commonFiles the commonFiles to set
	 */
	public void setCommonFiles(Collection<XMLReportCommonFile> commonFiles) {
		this.commonFiles = commonFiles;
	}
	
	/**
	 * @return the objects
	 */
	@XmlElement(name="object")
	public Collection<XMLReportObject> getObjects() {
		return objects;
	}
	/**
	 * @param objects the objects to set
	 */
	public void setObjects(Collection<XMLReportObject> objects) {
		this.objects = objects;
	}
	
}
