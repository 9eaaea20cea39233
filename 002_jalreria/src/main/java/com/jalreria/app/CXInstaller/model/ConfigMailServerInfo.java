package com.jalreria.app.CXInstaller.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Mail server configuration, for the whole install and for each web app. The SSL and LOTUS flags
 * are kept as "0" or "1" strings, as in AppConfigInfo; the fields are what is written to
 * config.xml, since the string flags have no getter JAXB would see.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigMailServerInfo {

	private String smtpHost = "";
	/**
	 * The port defaults to 25; the host, user, password and sender default to empty strings.
	 */
	private int smtpPort = 25;
	private String smtpUser = "";
	private String smtpPassword = "";
	private String smtpFrom = "";
	private String smtpSSL = "0";
	private String smtpLOTUS = "0";
	// {0} is replaced by the recipient
	private String smtpComposeMailURL = "mailto:{0}";

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getSmtpFrom() {
		return smtpFrom;
	}

	public void setSmtpFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}

	/**
	 * This returns the "0" or "1" string, not a boolean. A saved "1" loads back as "1".
	 */
	public String isSmtpSSL() {
		return smtpSSL;
	}

	public void setSmtpSSL(String isSmtpSSL) {
		this.smtpSSL = isSmtpSSL;
	}

	/**
	 * This is the same "0" or "1" string as the SSL flag.
	 */
	public String isSmtpLOTUS() {
		return smtpLOTUS;
	}

	public void setSmtpLOTUS(String isSmtpLOTUS) {
		this.smtpLOTUS = isSmtpLOTUS;
	}

	public String getSmtpComposeMailURL() {
		return smtpComposeMailURL;
	}

	public void setSmtpComposeMailURL(String smtpComposeMailURL) {
		this.smtpComposeMailURL = smtpComposeMailURL;
	}
}
