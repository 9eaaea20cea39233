package com.jalreria.app.CXInstaller.model;

/**
 * Database configuration of a web app: the JDBC driver key (one of DBJdbcInfo's), the database
 * name, URL, user and password.
 */
public class DBConfigInfo {

	private String driver;
	private String name;
	private String url;
	private String user;
	private String password;

	/**
	 * Constructor: the MySQL driver, its default URL, user root and no password (doInstall asks
	 * for one).
	 */
	public DBConfigInfo() {
		driver = "MySQL";
		name = "cxprod";
		// The URL is derived from the driver only here. setDriver leaves the URL as it was, so a
		// new driver needs its URL set too.
		url = DBJdbcInfo.getDriverURL(driver);
		user = "root";
		password = "";
	}

	/**
	 * @return the JDBC driver class of the driver key
	 */
	public String getDriverClassname() {
		// This is looked up on each call from the current driver key.
		return DBJdbcInfo.getDriverClassname(driver);
	}

	/**
	 * @return the EclipseLink target-database of the driver key (the keys JavaDB, H2, MySQL,
	 *         Oracle and SQLServer are EclipseLink target-database names as they stand)
	 */
	public String getEclipseLinkTargetDatabase() {
		// The driver key itself is returned, so a key that is not an EclipseLink name goes through
		// unchanged.
		return driver;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
