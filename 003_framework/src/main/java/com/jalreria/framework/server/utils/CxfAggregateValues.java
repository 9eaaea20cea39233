/*
 * Stores each aggregate in the map under a generated key "col0", "col1" and so on, while
 * colToProperty remembers which property each key came from, so both can be read back by position.
 */
package com.jalreria.framework.server.utils;

import java.util.HashMap;
import java.util.Map;

public class CxfAggregateValues extends HashMap<String,Object> {
	private static final long serialVersionUID = 1L;

	Map<String,String> colToProperty;

	public CxfAggregateValues() {
		super();
		colToProperty = new HashMap<String,String>();
	}
	
	public void addAggregate(String property,Object value) {
		// The key comes from the current size, so the first add gets "col0" and the next "col1".
		String id = "col"+size();
		colToProperty.put(id, property);
		put(id,value);
	}
	
	public String getProperty(int pos) {
		return colToProperty.get("col"+pos);
	}
	
	public Object getValue(int pos) {
		return get("col"+pos);
	}
	
}
