/*
 * Counts occurrences of string keys.
 */
package com.jalreria.framework.shared;

import java.util.HashMap;

public class CxfCountHashMap extends HashMap<String, Integer>{
	private static final long serialVersionUID = 1L;

	/**
	 * First sighting stores 1; each later call adds one.
	 */
	public void addKey(String key) {
		if (this.containsKey(key))
			this.put(key, this.get(key) + 1);
		else
			this.put(key, new Integer(1)); 
	}
	
	/**
	 * Gives 0 for an absent key, where get would give null.
	 */
	public Integer getKey(String key) {
		if (this.containsKey(key))
			return this.get(key);
		return 0;
	}
	
	/**
	 * Sums all counts, e.g. {a=2, b=3} gives 5; an empty map gives 0.
	 */
	public Integer getTotal() {
		Integer result = 0;
		
		for(Integer value: this.values()) {
			result += value;
		}
		return result;
	}
}
