/*
 * Asynchronous counterpart of the override service: its two extra calls return nothing and hand
 * the recomputed description, or list of descriptions, to the callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface CxsOverridesServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsOverridesInfo> 
{
	public void afterOverrideChanged(String objectName, AsyncCallback<CxuTableDescInfo> callback);
	public void afterOverrideRemoved(AsyncCallback<List<CxuTableDescInfo>> callback);
}
