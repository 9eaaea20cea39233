/*
 * Exception carrying a message string plus optional string arguments; getArgs returns null unless
 * the varargs constructor set them.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfMessageKeyException extends CxfException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	private String[] args = null;
	
	public CxfMessageKeyException() {
		super();
	}

	public CxfMessageKeyException(String string) {
		super(string);
	}
	
	public CxfMessageKeyException(String string, String ...args) {
		super(string);
		this.args = args;
	}
	
	/**
	 * Returns the stored array itself, so a caller who changes it also changes what the exception
	 * holds.
	 */
	public String[] getArgs() {
		return this.args;
	}
}
