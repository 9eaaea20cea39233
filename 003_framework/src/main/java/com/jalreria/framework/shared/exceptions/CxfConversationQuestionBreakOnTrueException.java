/*
 * Question exception variant that adds no state; code tells it apart from the stop-on-false
 * variant only by its type, so it must be caught before CxfConversationQuestionException.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfConversationQuestionBreakOnTrueException extends CxfConversationQuestionException implements IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public CxfConversationQuestionBreakOnTrueException() {
		super();
	}

	public CxfConversationQuestionBreakOnTrueException(String string, String questionId) {
		super(string, questionId);
	}
}
