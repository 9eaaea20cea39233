/*
 * Checked parent of the authentication and authorization exceptions, so one catch clause handles
 * both.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfSecurityException extends CxfException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public CxfSecurityException() {
		super();
	}

	public CxfSecurityException(String string) {
		super(string);
	}
}
