/*
 * Holds the connection settings of one database pool (name, driver class, URL, user, password)
 * plus an integer database type code. The type code is set through a constructor or setDbType, or
 * setProperty deduces it from a driver class name given under a javax.persistence.jdbc property
 * key. getScriptPrefix then turns that code into the prefix used to select database-specific
 * scripts.
 */
package com.jalreria.framework.server.context;

import com.jalreria.framework.shared.exceptions.CxfException;

public class CxfPoolConfig {

	private String poolName = "";
	private String driverClassName = "";
	private String url = "";
	private String user = "";
	private String password = "";

	private int dbType = 0;
	

 public CxfPoolConfig(){};

	/**
	 * Only code 3, the one getScriptPrefix maps to "MYSQL:", gets a driver class filled in; for
	 * any other code the driver name stays "".
	 */
	public CxfPoolConfig(String poolName, int dbType, String dbUserName,
 String password, String url) {
		this.poolName = poolName;
		this.dbType = dbType;
		this.user = dbUserName;
		this.password = password;
		this.url = url;
		if (dbType == 3) {
			this.driverClassName = "com.mysql.jdbc.Driver";
		}
 }

	public CxfPoolConfig(int dbType, String driverClassName, String url, String user,
 String password) {
		this.dbType = dbType;
		this.driverClassName = driverClassName;
		this.url = url;										
		this.user = user;
		this.password = password;
	}

	/**
	 * Property names are compared ignoring case, but the driver value is matched case-sensitively
	 * by substring, so "com.MySQL.jdbc.Driver" is rejected. Checks run in order and the first hit
	 * wins, so "org.h2.Driver" gives 6. No driver name yields code 4; that code comes only from a
	 * constructor or setDbType.
	 */
	public void setProperty(String name, String value) throws CxfException{
		if ("javax.persistence.jdbc.driver".equalsIgnoreCase(name)) {
 this.setDriverClassName(value);
			// Database type deduced from the driver class name
			if (value.indexOf("mysql") != -1) {
 this.setDbType(3);
			} else if (value.indexOf("oracle") != -1) {
 this.setDbType(1);
			} else if (value.indexOf("microsoft") != -1 || value.indexOf("net.sourceforge.jtds") != -1) {
 this.setDbType(2);
			} else if (value.indexOf("org.apache.derby") != -1) {
 this.setDbType(5);
			}else if (value.indexOf("org.h2") != -1) {
 this.setDbType(6);
			} else {
				// The driver class name has already been stored by the time this is thrown.
				throw new CxfException("!!! Unsupported database type !!!");
			}
		} else if ("javax.persistence.jdbc.url".equalsIgnoreCase(name)) {
 this.setUrl(value);
		} else if ("javax.persistence.jdbc.user".equalsIgnoreCase(name)) {
 this.setUser(value);
		} else if ("javax.persistence.jdbc.password".equalsIgnoreCase(name)) {
 this.setPassword(value);
		} else {
			throw new CxfException("!!! Unsupported property !!!" + name);
		}
	}

	public String getScriptPrefix() {
		if (getDbType() == 5) {
			return "JAVADB:";
		} else if (getDbType() == 6) {
			return "H2:";
		} else if (getDbType() == 3) {
			return "MYSQL:";
		} else if (getDbType() == 2) {
			return "MSSQL:";
		} else if (getDbType() == 1) {
			return "ORACLE:";
		} else if (getDbType() == 4) {
			return "SYBASE:";
		}
		// Code 0, the default, and any other unlisted code fall back to this prefix.
		return "ALL:";
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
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

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
}
