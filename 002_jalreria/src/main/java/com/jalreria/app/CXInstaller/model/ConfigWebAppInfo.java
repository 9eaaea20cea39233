package com.jalreria.app.CXInstaller.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ConfigWebAppInfo {
	@XmlAttribute
	public static final String VERSION = "01";

	// Name of this configuration
	private String name;
	// Old version
	private String oldVersion;
	// New version
	private String newVersion;
	// Configuration home directory
	private String configHome;
	// Application type (one of the TYPE_ constants)
	private int type;
	private String roleLDAP;
	/**
	 * a new application session would expire (in minutes)
	 */
	private String sessionTimeout;

	// Database configuration
	private DBConfigInfo dbInfo;

	// Mail configuration
	private ConfigMailServerInfo mailServer;
	/**
	 * Values accepted by setType; nothing here checks that a given type is one of them.
	 */
	public static final int TYPE_JALRERIA = 0;
	public static final int TYPE_CHRONOLIST = 1;
	public static final int TYPE_JALRERIA_BASED = 2; 
	
	/**
	 * Is the CXConfig checked
	 */
	private boolean checked;

	/**
	 * Constructor
	 */
	public ConfigWebAppInfo() {
		// Defaults: configuration named "PROD", the Jalreria type and a 60-minute session, unlike
		// the 20 minutes in AppConfigInfo.
		setName("PROD");
		setType(TYPE_JALRERIA);
		sessionTimeout="60";
		// no LDAP role: the web app page shows it in a text field, which takes no null
		roleLDAP="";
		
		// The database and mail objects are created here because initFrom writes into them rather
		// than replacing them.
		setDbInfo(new DBConfigInfo());
		setMailServer(new ConfigMailServerInfo());
	}

	/**
	 * Copies values into this object's own database and mail objects, so later changes to the
	 * source do not reach them. The checked state is not copied. A null source, or a source whose
	 * database or mail object is null, throws NullPointerException.
	 */
	public void initFrom(ConfigWebAppInfo selWebAppConfig)
	{
		this.setName(selWebAppConfig.getName());
		this.setConfigHome(selWebAppConfig.getConfigHome());
		this.setSessionTimeout(selWebAppConfig.getSessionTimeout());
		this.setRoleLDAP(selWebAppConfig.getRoleLDAP());
		this.setOldVersion(selWebAppConfig.getOldVersion());
		this.setNewVersion(selWebAppConfig.getNewVersion());
		this.setType(selWebAppConfig.getType());
		
		this.getDbInfo().setDriver(selWebAppConfig.getDbInfo().getDriver());
		this.getDbInfo().setName(selWebAppConfig.getDbInfo().getName());
		this.getDbInfo().setPassword(selWebAppConfig.getDbInfo().getPassword());
		this.getDbInfo().setUrl(selWebAppConfig.getDbInfo().getUrl());
		this.getDbInfo().setUser(selWebAppConfig.getDbInfo().getUser());

		// Copies each mail field one by one. A field later added to ConfigMailServerInfo must be
		// added here as well.
		this.getMailServer().setSmtpComposeMailURL(selWebAppConfig.getMailServer().getSmtpComposeMailURL());
		this.getMailServer().setSmtpFrom(selWebAppConfig.getMailServer().getSmtpFrom());
		this.getMailServer().setSmtpHost(selWebAppConfig.getMailServer().getSmtpHost());
		this.getMailServer().setSmtpLOTUS(selWebAppConfig.getMailServer().isSmtpLOTUS());
		this.getMailServer().setSmtpPassword(selWebAppConfig.getMailServer().getSmtpPassword());
		this.getMailServer().setSmtpPort(selWebAppConfig.getMailServer().getSmtpPort());
		this.getMailServer().setSmtpSSL(selWebAppConfig.getMailServer().isSmtpSSL());
		this.getMailServer().setSmtpUser(selWebAppConfig.getMailServer().getSmtpUser());
	}

	/**
	 * @return String the name
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return String the session timeout
	 */
	@XmlAttribute
	public String getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * @param sessionTimeout
	 *            the session timeout to set
	 */
	public void setSessionTimeout(String sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * @return the info
	 */
	@XmlElement(name="database")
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
	 * @return the mailServer
	 */
	@XmlElement(name="mailServer")
	public ConfigMailServerInfo getMailServer() {
		return mailServer;
	}

	/**
	 * @param mailServer
	 *            the mailServer to set
	 */
	public void setMailServer(ConfigMailServerInfo mailServer) {
		this.mailServer = mailServer;
	}

	/**
	 * @return the configHome
	 */
	@XmlElement(name="configHome")
	public String getConfigHome() {
		return configHome;
	}

	/**
	 * @param availableConfig
	 *            the configHome to set
	 */
	public void setConfigHome(String availableConfig) {
		this.configHome = availableConfig;
	}

	/**
	 * @return the oldVersion
	 */
	public String getOldVersion() {
		// Returns the field unchanged; the null check has no effect.
		return oldVersion==null?null:oldVersion;
	}

	/**
	 * @param oldVersion
	 *            the oldVersion to set
	 */
	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	/**
	 * @return the newVersion
	 */
	public String getNewVersion() {
		return newVersion==null?null:newVersion;
	}

	/**
	 * @param newVersion
	 *            the newVersion to set
	 */
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		// Not annotated and has no XML element name, unlike the other properties.
		return checked;
	}

	/**
	 * @param checked the checked state to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @return the roleLDAP
	 */
	@XmlElement(name="roleLDAP")
	public String getRoleLDAP() {
		return roleLDAP;
	}

	/**
	 * @param roleLDAP the roleLDAP to set
	 */
	public void setRoleLDAP(String roleLDAP) {
		this.roleLDAP = roleLDAP;
	}

}
