/*
 * Holds one role setting: a key, its current value, a values key and an ordered map of value
 * entries. Most setters return the instance, so a setting can be built in one chained expression.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CxfRoleConfigurationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public CxfRoleConfigurationInfo() {}
	// config properties
	private Integer id = null;
	private String key = null;
	private String value = null;
	private String valuesKey = null;
	private LinkedHashMap<String,String> valuesMap = new LinkedHashMap<String,String>();
    // init
    public CxfRoleConfigurationInfo initFrom(CxfRoleConfigurationInfo copyMe) {
    	// Copies key, value and values key, then adds copyMe's map entries to this map without
    	// clearing it first. The id is not copied, and a null copyMe throws NullPointerException.
    	this.setKey(copyMe.getKey());
    	this.setValue(copyMe.getValue());
    	this.setValuesKey(copyMe.getValuesKey());
    	this.getValuesMap().putAll(copyMe.getValuesMap());
        return this;
    } // initFrom();
    // getters & setters
	public String getKey() {
		return key;
	}
	public CxfRoleConfigurationInfo setKey(String key) {
		this.key = key;
		return this;
	}
	public String getValue() {
		return value;
	}
	public CxfRoleConfigurationInfo setValue(String value) {
		this.value = value;
		return this;
	}
	public String getValuesKey() {
		return valuesKey;
	}
	public CxfRoleConfigurationInfo setValuesKey(String valuesKey) {
		this.valuesKey = valuesKey;
		return this;
	}
	public Integer getId() {
		return id;
	}
	/**
	 * Unlike the other setters, this one returns nothing, so it cannot be chained.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	public LinkedHashMap<String, String> getValuesMap() {
		// Recreates an empty map when setValuesMap(null) left none, so callers always get a usable
		// map.
		valuesMap = (valuesMap == null) ? new LinkedHashMap<String,String>() : valuesMap;
		return valuesMap;
	}
	public CxfRoleConfigurationInfo setValuesMap(LinkedHashMap<String, String> valuesMap) {
		this.valuesMap = valuesMap;
		return this;
	}
}
