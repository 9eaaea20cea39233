/*
 * Process-wide server settings (mock mode, SaaS flag, license server URL, directories, application
 * context, generic logons, security roles and mail), reached through one lazily created instance.
 * Other classes read it: CxfSchemaDirectories takes its home directory from here, and
 * CxfSchemaContext takes its default mail config.
 */
package com.jalreria.framework.server.context;

import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.utils.CxfJavaUtils;

import java.util.ArrayList;
import java.util.List;

public class CxfServerConfig {
	
	private boolean useMocks = false;
	private boolean saas = false;
	private String urlServerLicense = "";
	private String tomcatAppDirectory;			// Tomcat
	private String appContext;					// /Jalreria
	private String homeDirectory;				// for servers directories
	private String installDirectory;			// installation directory
	private List<String> genericProfils = null;		// Lower case logons
	private List<String> securityRoles = new ArrayList<String>();		// security roles
	private CxfMailConfig mailConfig;

	private static CxfServerConfig theInstance;
	
	private CxfServerConfig() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls get the same instance; the setters themselves
	 * are not synchronized.
	 */
	public static synchronized CxfServerConfig getInstance() {
		if (theInstance == null) {
			theInstance = new CxfServerConfig();
		}
		return theInstance;
	}

	public boolean isUseMocks() {
		return useMocks;
	}

	public void setUseMocks(boolean useMocks) {
		this.useMocks = useMocks;
	}
	
	public CxfMailConfig getMailConfig() {
		// A null stored through setMailConfig is replaced by a fresh default on the next read, so
		// this never returns null.
		if (mailConfig == null) {
			mailConfig = new CxfMailConfig();
		}
		return mailConfig;
	}

	public void setMailConfig(CxfMailConfig mailConfig) {
		this.mailConfig = mailConfig;
	}

	public String getURLServerLicense() {
		return urlServerLicense;
	}

	public void setURLServerLicense(String serverLicense) {
		this.urlServerLicense = serverLicense;
	}
	
	public String getAppDirectory() {
		return tomcatAppDirectory;
	}

	public void setAppDirectory(String appDirectory) {
		this.tomcatAppDirectory = appDirectory;
	}
	
	public void setGenericProfils(String commaSeparatedProfils) {
		// A value that CxfJavaUtils reports as empty sets the list to null, which makes
		// isGenericProfil false for every logon.
		if (CxfJavaUtils.isValeurVide(commaSeparatedProfils)) {
			genericProfils = null;
			return ;
		}
		
		if(genericProfils == null) {
			genericProfils = new ArrayList<String>();
		} else {
			// The existing list is reused and emptied, so a new setting replaces the old entries
			// instead of adding to them.
			genericProfils.clear();
		}
		
		// Entries are lower-cased and trimmed: "a, b" stores "b", which the logon "b" does
		// match.
		String[] profils = commaSeparatedProfils.split(",");
		for (String profil : profils) {
			genericProfils.add(profil.trim().toLowerCase());
		}
	}
	
	public boolean isGenericProfil(String logon) {
		if (genericProfils == null) {
 return false;
		}
		// The logon is lower-cased but not trimmed, so " b" does not match a stored "b".
		return genericProfils.contains(logon.toLowerCase());
	}
	
	public String getAppContext() {
		return appContext;
	}

	public void setAppContext(String appContext) {
		this.appContext = appContext;
	}
	
	public boolean isSAAS() {
		return saas;
	}

	public void setSAAS(boolean saas) {
		this.saas = saas;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public void setSecurityRoles(List<String> newSecurityRoles) {	
		// Roles are appended to the current list rather than replacing it, and duplicates are
		// kept; null leaves the list unchanged.
		if (newSecurityRoles == null) {
			return ;
		}
		securityRoles.addAll(newSecurityRoles);	
	}
	
	public List<String> getSecurityRoles() {
		// Returns the live list, so any change a caller makes to it shows up here.
		return securityRoles;
	}

	public String getInstallDirectory() {
		return installDirectory;
	}

	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

}
