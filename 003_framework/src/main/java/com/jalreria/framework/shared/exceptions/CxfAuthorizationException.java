/*
 * Checked security exception for authorization failures that can be sent over GWT RPC and holds
 * only an optional message.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfAuthorizationException extends CxfSecurityException implements IsSerializable {
	public CxfAuthorizationException() {
		super();
	}

	public CxfAuthorizationException(String string) {
		super(string);
	}	
}
