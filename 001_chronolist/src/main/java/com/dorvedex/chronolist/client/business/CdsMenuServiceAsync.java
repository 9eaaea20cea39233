/*
 * Client-side asynchronous counterpart of the menu RPC service. Besides the generic operations for
 * CdsMenuInfo, it fetches a dynamic menu description and a screen's menu title, each delivered
 * through a callback.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;

public interface CdsMenuServiceAsync extends CxfGenericGwtRpcServiceAsync<CdsMenuInfo> 
{
	public void getDynamicMenu(AsyncCallback<XMLMenuDesc> callback);
	
	public void getMenuTitleForScreen(Integer screenId, AsyncCallback<String> callback);
}
