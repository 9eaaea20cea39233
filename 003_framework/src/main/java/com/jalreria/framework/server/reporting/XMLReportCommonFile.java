package com.jalreria.framework.server.reporting;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * XML description of a file shared by the reports (image, style...), copied into the reports directory
 */
public class XMLReportCommonFile implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the name attribute of the element, and null when that attribute is absent.
	 */
	private String name;

	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
