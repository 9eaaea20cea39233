package com.jalreria.app.CXInstaller.model;

import javax.xml.bind.annotation.XmlAttribute;

public class ConfigJavaServerInfo {
	/**
	 * Annotating a static constant does not make it part of the XML on its own; JAXB maps instance
	 * properties.
	 */
	@XmlAttribute
	public static final String VERSION = "01";

	private String tomcatHome; // Tomcat home directory
	private String tomcatVersion; // Tomcat version
	private String tomcatPortHTTP; // Port used by Tomcat to accept HTTP
	// requests
	private String tomcatPortADMIN; // Reserved port for administration
	private String tomcatPortAJP; // Port for the AJP
	private String jdkHome; // JRE/JDK home (C:\ProgramFiles\...)
	
	/**
	 * Constructor
	 */
	public ConfigJavaServerInfo() {
		tomcatHome = "";
		tomcatVersion = "";
		jdkHome = "";
		tomcatPortHTTP = "8080";
		tomcatPortADMIN = "8005";
		tomcatPortAJP = "8009";
	}

	/**
	 * Check if the expected version is tomcat 6
	 * @return boolean True if version >= 6
	 */
	private boolean isTomcat6() {
		// The leading digits give the major version, so "6", "6.0", "7" and "10" all give true.
		int major = 0;
		for (int i = 0; i < this.tomcatVersion.length() && Character.isDigit(this.tomcatVersion.charAt(i)); i++) {
			major = major * 10 + (this.tomcatVersion.charAt(i) - '0');
		}
		if (major >= 6) return true;
		return false;
	}
	/**
	 * @return the tomcatClassesDirectory with trailing end
	 */
	public String getTomcatClassesDirectory() {
		// Paths are joined with '/', even on Windows, as selectDirectory produces.
		return this.tomcatHome + (isTomcat6()?"/lib/":"/common/classes/");
	}
	/**
	 * @return the tomcatLibDirectory with trailing end
	 */
	
	public String getTomcatLibDirectory() {
		return this.tomcatHome + (isTomcat6()?"/lib/":"/common/lib/");
	}
	/**
	 * @return the tomcatWebappsDirectory with trailing end
	 */
	public String getTomcatWebappsDirectory() {
		return this.tomcatHome + "/webapps/";
	}

	/**
	 * @return the tomcatHome
	 */
	public String getTomcatHome() {
		return tomcatHome;
	}

	/**
	 * @param jBossHome
	 *            the tomcatHome to set
	 */
	public void setTomcatHome(String jBossHome) {
		this.tomcatHome = jBossHome;
	}

	/**
	 * @return the jdkHome
	 */
	public String getJdkHome() {
		return jdkHome;
	}

	/**
	 * @param jreHome
	 *            the jdkHome to set
	 */
	public void setJdkHome(String jreHome) {
		this.jdkHome = jreHome;
	}

	/**
	 * @return the tomcatPortHTTP
	 */
	public String getTomcatPortHTTP() {
		return tomcatPortHTTP;
	}

	/**
	 * @param portHTTP
	 *            the tomcatPortHTTP to set
	 */
	public void setTomcatPortHTTP(String portHTTP) {
		this.tomcatPortHTTP = portHTTP;
	}

	/**
	 * @return the tomcatPortADMIN
	 */
	public String getTomcatPortADMIN() {
		return tomcatPortADMIN;
	}

	/**
	 * @param portADMIN
	 *            the tomcatPortADMIN to set
	 */
	public void setTomcatPortADMIN(String portADMIN) {
		this.tomcatPortADMIN = portADMIN;
	}

	/**
	 * @return the tomcatPortAJP
	 */
	public String getTomcatPortAJP() {
		return tomcatPortAJP;
	}

	/**
	 * @param portAJP
	 *            the tomcatPortAJP to set
	 */
	public void setTomcatPortAJP(String portAJP) {
		this.tomcatPortAJP = portAJP;
	}

	/**
	 * @return the tomcatVersion
	 */
	public String getTomcatVersion() {
		return tomcatVersion;
	}
	
	/**
	 * @param tomcatVersion
	 *            the tomcatVersion to set
	 */
	public void setTomcatVersion(String tomcatVersion) {
		this.tomcatVersion = tomcatVersion;
	}

}
