/*
 * Asynchronous twin of CxsStateService, used by CxsStateDS; results come back through a callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsStateInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface CxsStateServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsStateInfo>{	
	/**
	 * The callback is the last parameter, after the two strings from the synchronous signature.
	 */
	void getForCPAndCountry(String pCP, String pCountry, AsyncCallback<Map<String, String>> aCallback);	
}
