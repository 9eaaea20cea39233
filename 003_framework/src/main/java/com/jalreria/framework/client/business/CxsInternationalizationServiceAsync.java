/*
 * Asynchronous counterpart of CxsInternationalizationService. Each extra method returns void and
 * takes its result callback last, typed Void for saveKey and a string array for
 * getCurrentTranslationsFor.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface CxsInternationalizationServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsInternationalizationInfo> {


	void saveKey(String key, Map<String, String> values, AsyncCallback<Void> callback);

	void getCurrentTranslationsFor(String[] key, AsyncCallback<String[]> callback);
}
