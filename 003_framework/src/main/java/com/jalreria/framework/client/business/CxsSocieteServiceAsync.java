/*
 * Asynchronous twin of CxsSocieteService, used by the company data sources; results arrive through
 * the callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public interface  CxsSocieteServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsSocieteInfo>{
	/**
	 * The result set, or the failure, is delivered to the callback and never returned directly.
	 */
	void getHierarchyForSOC(Set<String> code, AsyncCallback<Set<CxsSocieteInfo>> callback);
}
