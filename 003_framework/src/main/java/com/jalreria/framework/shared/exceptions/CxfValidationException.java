/*
 * Validation exception that keeps a map of error strings next to a combined message built from
 * that map.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class CxfValidationException extends CxfException implements IsSerializable {
	private Map<String, String> errors = null;
	
	public CxfValidationException() {
		super();
	}

	public CxfValidationException(String string, Map<String, String> errors) {
		super(string);
		this.errors = errors;
	}
	
	public Map<String, String> getErrors() {
		return this.errors;
	}
	
	/**
	 * Builds the message by appending each map value followed by "<br/>" in the map's iteration
	 * order; for example, values "A" and "B" give "A<br/>B<br/>". An empty map gives an empty
	 * message, and a null map throws NullPointerException.
	 */
	public static CxfValidationException createException(Map<String, String> errors) {
		StringBuffer sb = new StringBuffer();
		
		for (String value : errors.values()) {
			sb.append(value);
			sb.append("<br/>"); 
		}
		
		return new CxfValidationException(sb.toString(), errors); 		
	}
}
