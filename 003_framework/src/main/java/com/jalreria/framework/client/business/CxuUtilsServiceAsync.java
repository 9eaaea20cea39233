package com.jalreria.framework.client.business;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

/**
 * The asynchronous RemoteService to manage Miscellaneous
 */
public interface CxuUtilsServiceAsync {

    /**
     * Returns the level of debugging
     *
     * @param callback a result with level of debugging
     */
    public void getDebugLevel(AsyncCallback<String> callback);

    /**
     * Sets the level of debugging
     *
     * @param level new level of debugging
     */
    public void setDebugLevel(String level, AsyncCallback<Void> callback);

    /**
     * @param callback a result with information about progress for work
     */
    public void getWorkProgress(String workKey, AsyncCallback<String> callback);

    /**
     * The callback receives the timezone map of the synchronous method.
     */
    public void getTimezoneValues(AsyncCallback<Map<String, String>> map);

    /**
     * The callback receives the string returned by the synchronous exportData.
     */
    public void exportData(String format, String criteria, AsyncCallback<String> callback);
}
