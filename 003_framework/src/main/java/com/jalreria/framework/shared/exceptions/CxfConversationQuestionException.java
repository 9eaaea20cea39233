/*
 * Base exception for conversation questions that pairs a message with the id of the question; two
 * subclasses reuse both fields unchanged.
 */
package com.jalreria.framework.shared.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CxfConversationQuestionException extends CxfException implements IsSerializable {
	private static final long serialVersionUID = 1L;

	private String questionId;
	
	public CxfConversationQuestionException() {
		super();
		// The no-argument form leaves the id null, so getQuestionId callers must handle null.
		this.questionId = null;
	}

	public CxfConversationQuestionException(String string, String questionId) {
		super(string);
		this.questionId = questionId;		
	}	
	
	public String getQuestionId() {
		return this.questionId;
	}
}
