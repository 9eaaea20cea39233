/*
 * Callback with no arguments, used as the stopConversation handle in IConversationCallback.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IVoidCallback {

    public void execute();
}
