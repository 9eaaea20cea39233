package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * One suggested value of a field (a distinct value already stored), sent to the client's suggest
 * list.
 */
public class CxuSuggestInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;

	public CxuSuggestInfo() {
		super();
	}

	/**
	 * Stores the value as given, null included.
	 */
	public CxuSuggestInfo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
