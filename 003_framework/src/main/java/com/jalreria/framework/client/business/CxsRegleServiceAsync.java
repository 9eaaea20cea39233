/*
 * Async mirror of CxsRegleService: each method keeps the same arguments, returns void and adds a
 * trailing AsyncCallback that receives the result.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsRegleInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface CxsRegleServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsRegleInfo> {
	public void countRegle(Integer regleId, AsyncCallback<Integer> callback);
	public void executeRegle(Integer regleId, AsyncCallback<Void> callback);
}
