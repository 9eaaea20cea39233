package com.jalreria.framework.client.data;

import com.smartgwt.client.data.Record;

import java.util.Map;

/**
 * Record générique
 *
 *
 */
public class CXRecord extends Record {

	/**
	 * Constructeur par défaut
	 */
	public CXRecord() {
		super();
	}
	
	/**
	 * Constructeur avec propriété
	 * @param property propriété
	 * @param value valeur
	 */
	public CXRecord(String property, Object value) {
		// No explicit super call is written here, so the no-argument Record constructor runs
		// before the attribute is set.
		setAttribute(property, value);
	}
	
	/**
	 * Constructeur à partir de valeurs

	 * @param values map de valeurs
	 */
	@SuppressWarnings("rawtypes")
	public CXRecord(Map<?, ?> values) {
		// The raw cast lets a map with any key and value types reach the Record constructor, which
		// takes a plain Map.
		super((Map) values);
	}
	
}
