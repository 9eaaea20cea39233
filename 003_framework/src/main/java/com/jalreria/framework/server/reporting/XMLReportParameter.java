package com.jalreria.framework.server.reporting;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * XML description of a report parameter: its value comes from a property of the object, a session
 * attribute or a fixed value
 */
public class XMLReportParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each field maps to an attribute and stays null when that attribute is absent. Nothing here
	 * prevents more than one of property, sessionAttribute and value from being set together.
	 */
	private String name;
	private String property;
	private String sessionAttribute;
	private String value;

	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}

	@XmlAttribute
	public String getSessionAttribute() {
		return sessionAttribute;
	}
	public void setSessionAttribute(String sessionAttribute) {
		this.sessionAttribute = sessionAttribute;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
