package com.jalreria.framework.server.reporting;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * XML description of a subreport file of a report
 */
public class XMLReportSubreport implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the fileName attribute, and null when the element omits it.
	 */
	private String fileName;

	@XmlAttribute
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
