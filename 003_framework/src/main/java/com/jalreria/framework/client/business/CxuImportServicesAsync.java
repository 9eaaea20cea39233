/*
 * Asynchronous GWT RPC counterpart of CxuImportServices. Each method mirrors a synchronous one,
 * drops its return value and throws clause, and delivers the result or failure to its trailing
 * AsyncCallback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.shared.info.CxsImportInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * The asynchronous RemoteService to manage Import
 */
public interface CxuImportServicesAsync {

    void importFromOutlook(AsyncCallback<String> callback);

    void importFromGMail(String userName, String userPassword, AsyncCallback<String> callback);

    void getImportFileInfoAndSampleData(String fileName, Integer nbSampleRows, CxsImportInfo desc, AsyncCallback<String> callback);

    // google calendar
    void getGoogleCalendars(String user, String password, AsyncCallback<List<String>> callback);
}
