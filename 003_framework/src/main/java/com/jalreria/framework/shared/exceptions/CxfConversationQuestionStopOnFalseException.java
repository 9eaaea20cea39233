/*
 * Question exception variant with no extra state, distinguished from the break-on-true variant
 * only by its type, with its question id set through the parent constructor.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfConversationQuestionStopOnFalseException extends CxfConversationQuestionException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public CxfConversationQuestionStopOnFalseException() {
		super();
	}

	public CxfConversationQuestionStopOnFalseException(String string, String questionId) {
		super(string, questionId);
	}	
}
