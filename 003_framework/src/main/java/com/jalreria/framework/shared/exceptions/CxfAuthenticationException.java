/*
 * Checked security exception for authentication failures that can cross GWT RPC through
 * IsSerializable and carries only an optional message.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfAuthenticationException extends CxfSecurityException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public CxfAuthenticationException() {
		super();
	}

	public CxfAuthenticationException(String string) {
		super(string);
	}	
}
