/*
 * Async client side of the alert RPC service, adding a relaunch call that takes a crawl label and
 * returns nothing.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface CxsAlertServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsAlertInfo> {

	void relaunch(String crawlLabel, AsyncCallback<Void> callback) ;
}
