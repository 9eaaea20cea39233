package com.jalreria.framework.server.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * XML description of the reports of an object
 */
public class XMLReportObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Holds one entry per repeated "report" child element. The constructor makes it non-null so
	 * reports can be added straight away, but setReports may still replace it, even with null.
	 */
	private Collection<XMLReportDesc> reports;

	/**
	 * The list starts empty so an object with no report elements still gives a collection to add to.
	 */
	public XMLReportObject() {
		this.setReports(new ArrayList<XMLReportDesc>());
	}

	/**
	 * @return the object name
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}
	/**
	 * @param name the object name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the reports
	 */
	@XmlElement(name="report")
	public Collection<XMLReportDesc> getReports() {
		return reports;
	}
	/**
	 * @param reports the reports to set
	 */
	public void setReports(Collection<XMLReportDesc> reports) {
		this.reports = reports;
	}
}
