package com.jalreria.app.CXInstaller.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration information bean
 *
 */
@XmlRootElement(name="appConfigInfo")
public class AppConfigInfo {
	/**
	 * a new application session would expire (in minutes)
	 */
	private String sessionTimeout;

	/* TOMCAT PART */
	private String tomcatHome; // Tomcat home directory
	private String tomcatVersion; // Tomcat version
	private String tomcatPortHTTP; // Port used by Tomcat to accept HTTP
	// requests
	private String tomcatPortADMIN; // Reserved port for administration
	private String tomcatPortAJP; // Port for the AJP
	private String tomcatPoolSize; // Number of simultaneous users

	private String jdkHome; // JRE/JDK home (C:\ProgramFiles\...)
	private DBConfigInfo dbInfo = new DBConfigInfo();

	private String cxHome; // Jalreria directory
	private String useEmbeddedDB; // Whether the embedded database is used
	
	/* MAIL SERVER PART */
	private String smtpHost;
	/**
	 * The only numeric field; every other port and flag is kept as a string.
	 */
	private int smtpPort;
	private String smtpUser;
	private String smtpPassword;
	private String smtpFrom;
	/**
	 * "0" or "1" string flags, not booleans, as the constructor defaults show.
	 */
	private String isSmtpSSL;
	private String isSmtpLOTUS;
	private String smtpComposeMailURL;
	
	/**
	 * Constructor
	 */
	public AppConfigInfo() {
		// Repeats the field initializer, so one DBConfigInfo is built and then dropped.
		dbInfo = new DBConfigInfo();
		tomcatHome = "";
		tomcatVersion = "";
		jdkHome = "";
		cxHome = "";
		// Default Tomcat ports: 8080 for HTTP, 8005 for shutdown or admin, 8009 for AJP.
		tomcatPortHTTP = "8080";
		tomcatPortADMIN = "8005";
		tomcatPortAJP = "8009";
		tomcatPoolSize = "8";
		sessionTimeout = "20";
		// "1" means the embedded database is used by default.
		useEmbeddedDB = "1";
		
		smtpHost = "";
		smtpPort= 25;
		smtpUser = "";
		smtpPassword = "";
		smtpFrom = "";
		isSmtpSSL = "0";
		isSmtpLOTUS = "0";
		// The {0} placeholder is filled in with the recipient, for example "mailto:{0}" gives
		// "mailto:x@y".
		smtpComposeMailURL = "mailto:{0}";
	}

	/**
	 * Check if the expected version is tomcat 6
	 * @return boolean True if version >= 6
	 */
	private boolean isTomcat6() {
		// The leading digits give the major version, so "6", "6.0", "7" and "10" all give true,
		// while "5.5" and the empty default give false. A null version throws.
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
		// From Tomcat 6 on, classes and jars share /lib; older versions split them under /common.
		// With home "/opt/t" and version "6.0" the result is "/opt/t/lib/".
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
		// The result ends with a slash, so callers append file names directly.
		return this.tomcatHome + "/webapps/";
	}
	/**
	 * @return the info
	 */
	public DBConfigInfo getDbInfo() {
		return dbInfo;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setDbInfo(DBConfigInfo info) {
		this.dbInfo = info;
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
		// The parameter name is kept as it stands; it sets the Tomcat home.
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
	 * @return the cxHome
	 */
	public String getCxHome() {
		return cxHome;
	}

	/**
	 * @param cxHome
	 *            the cxHome to set
	 */
	public void setCxHome(String cxHome) {
		this.cxHome = cxHome;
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
	 * @return the tomcatPoolSize
	 */
	public String getTomcatPoolSize() {
		return tomcatPoolSize;
	}

	/**
	 * @param jbossPoolSize
	 *            the tomcatPoolSize to set
	 */
	public void setTomcatPoolSize(String jbossPoolSize) {
		this.tomcatPoolSize = jbossPoolSize;
	}

	/**
	 * @return the sessionTimeout
	 */
	public String getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * @param sessionTimeout
	 *            the sessionTimeout to set
	 */
	public void setSessionTimeout(String sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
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

	/**
	 * @return the useEmbeddedDB
	 */
	public String getUseEmbeddedDB() {
		return useEmbeddedDB;
	}

	/**
	 * @param useEmbeddedDB
	 *            the useEmbeddedDB to set
	 */
	public void setUseEmbeddedDB(String useEmbeddedDB) {
		this.useEmbeddedDB = useEmbeddedDB;
	}

	/**
	 * @return the smtpHost
	 */
	public String getSmtpHost() {
		return smtpHost;
	}

	/**
	 * @param smtpHost the smtpHost to set
	 */
	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	/**
	 * @return the smtpPort
	 */
	public int getSmtpPort() {
		return smtpPort;
	}

	/**
	 * @param smtpPort the smtpPort to set
	 */
	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * @return the smtpUser
	 */
	public String getSmtpUser() {
		return smtpUser;
	}

	/**
	 * @param smtpUser the smtpUser to set
	 */
	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	/**
	 * @return the smtpPassword
	 */
	public String getSmtpPassword() {
		return smtpPassword;
	}

	/**
	 * @param smtpPassword the smtpPassword to set
	 */
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	/**
	 * @return the smtpFrom
	 */
	public String getSmtpFrom() {
		return smtpFrom;
	}

	/**
	 * @param smtpFrom the smtpFrom to set
	 */
	public void setSmtpFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}

	/**
	 * @return the isSmtpSSL
	 */
	public String isSmtpSSL() {
		return isSmtpSSL;
	}

	/**
	 * @param isSmtpSSL the isSmtpSSL to set
	 */
	public void setSmtpSSL(String isSmtpSSL) {
		this.isSmtpSSL = isSmtpSSL;
	}

	/**
	 * @return the isSmtpLOTUS
	 */
	public String isSmtpLOTUS() {
		return isSmtpLOTUS;
	}

	/**
	 * @param isSmtpLOTUS the isSmtpLOTUS to set
	 */
	public void setSmtpLOTUS(String isSmtpLOTUS) {
		this.isSmtpLOTUS = isSmtpLOTUS;
	}

	/**
	 * @return the smtpComposeMailURL
	 */
	public String getSmtpComposeMailURL() {
		return smtpComposeMailURL;
	}

	/**
	 * @param smtpComposeMailURL the smtpComposeMailURL to set
	 */
	public void setSmtpComposeMailURL(String smtpComposeMailURL) {
		this.smtpComposeMailURL = smtpComposeMailURL;
	}
}
