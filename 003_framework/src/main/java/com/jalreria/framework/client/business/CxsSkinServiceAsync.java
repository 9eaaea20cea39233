/*
 * Asynchronous twin of CxsSkinService used by CxsSkinDS; each method returns nothing and delivers
 * its result through the callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsSkinInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public interface CxsSkinServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsSkinInfo>{
	/**
	 * Receives the same nested map as the synchronous method, or an error via onFailure.
	 */
	void getSkinCustomScreensMap(AsyncCallback<Map<String, LinkedHashMap<Integer,String>>> callback);
}
