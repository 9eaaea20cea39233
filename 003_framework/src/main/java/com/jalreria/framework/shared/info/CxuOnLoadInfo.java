/*
 * Groups the configuration loaded at startup into one serializable object: the user's profile,
 * override keys, table descriptions and custom-attribute lists, each held in string-keyed maps.
 * Every field starts null and is filled through its setter, and the getters hand back the stored
 * maps themselves.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Container de configuration chargée au démarrage
 */
public class CxuOnLoadInfo implements Serializable {

	private CxuProfilInfo profil;
	private Map<String, String> overrideKeys;
	private Map<String, CxuTableDescInfo> dbConfigTables;
	private Map<String, List<CxsCustomAttributeInfo>> customAttributes;
	
	public CxuOnLoadInfo() {
		super();
	}

	public CxuProfilInfo getProfil() {
		return profil;
	}

	public void setProfil(CxuProfilInfo profil) {
		this.profil = profil;
	}

	/**
	 * Returns null until setOverrideKeys is called, so callers must check before reading.
	 */
	public Map<String, String> getOverrideKeys() {
		return overrideKeys;
	}

	public void setOverrideKeys(Map<String, String> overrideKeys) {
		this.overrideKeys = overrideKeys;
	}

	public Map<String, CxuTableDescInfo> getDbConfigTables() {
		return dbConfigTables;
	}

	public void setDbConfigTables(Map<String, CxuTableDescInfo> dbConfigTables) {
		this.dbConfigTables = dbConfigTables;
	}

	public Map<String, List<CxsCustomAttributeInfo>> getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(Map<String, List<CxsCustomAttributeInfo>> customAttributes) {
		this.customAttributes = customAttributes;
	}
}
