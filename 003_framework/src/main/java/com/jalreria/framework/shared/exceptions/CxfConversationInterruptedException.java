/*
 * Checked exception marking an interrupted conversation; it extends CxfException directly, not the
 * question exceptions, and carries only a message.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfConversationInterruptedException extends CxfException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public CxfConversationInterruptedException() {
		super();
	}

	public CxfConversationInterruptedException(String string) {
		super(string);
	}	
}
