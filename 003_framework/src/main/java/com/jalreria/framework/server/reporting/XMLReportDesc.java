package com.jalreria.framework.server.reporting;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * XML description of a report
 */
public class XMLReportDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String key;
	/**
	 * Stays null when not set; the default is applied only by getOutput.
	 */
	private String output;	// default is "PDF"
	
	private Collection<XMLReportParameter> parameters;
	private Collection<XMLReportSubreport> subreports;
	
	/**
	 * @return the fileName
	 */
	@XmlAttribute
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @return the key
	 */
	@XmlAttribute
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * @return the parameters
	 */
	@XmlElement(name="parameter")
	public Collection<XMLReportParameter> getParameters() {
		return parameters;
	}
	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(Collection<XMLReportParameter> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * @return the subreports
	 */
	@XmlElement(name="subreport")
	public Collection<XMLReportSubreport> getSubreports() {
		return subreports;
	}
	/**
	 * @param subreports the subreports to set
	 */
	public void setSubreports(Collection<XMLReportSubreport> subreports) {
		this.subreports = subreports;
	}

	/**
	 * @return the output
	 */
	@XmlAttribute
	public String getOutput() {
		// A missing output attribute reads as "PDF", so the getter never returns null.
		if (output == null) return "PDF";
		return output;
	}
	/**
	 * @param output the output to set
	 */
	public void setOutput(String output) {
		// Setting null restores the "PDF" default on read.
		this.output = output;
	}
	
}
