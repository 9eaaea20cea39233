/*
 * Root checked exception: every other exception in this package extends it, directly or through an
 * intermediate class.
 */
package com.jalreria.framework.shared.exceptions;

import java.io.Serializable;

public class CxfException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	public CxfException() {
		super();
	}

	public CxfException(String string) {
		super(string);
	}
}
