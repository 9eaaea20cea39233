/*
 * No-op implementation of both IConversationCallback methods, so a subclass overrides only the one
 * it needs.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.shared.CxfConversationStatus;

public class IConversationCallbackAdapter<ResultType> implements IConversationCallback<ResultType> {

    @Override
    public void doOnDone(ResultType result) {
    }

    @Override
    public void doOnConversation(CxfConversationStatus status, IVoidCallback stopConversation) {
    }
}
