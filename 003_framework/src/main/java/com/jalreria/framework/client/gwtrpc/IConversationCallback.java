/*
 * Callback with a final result plus mid-process conversation steps, which receive an IVoidCallback
 * for stopping.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.shared.CxfConversationStatus;

public interface IConversationCallback<ResultType> {

    void doOnDone(ResultType result);

    void doOnConversation(CxfConversationStatus status, IVoidCallback stopConversation);
}
