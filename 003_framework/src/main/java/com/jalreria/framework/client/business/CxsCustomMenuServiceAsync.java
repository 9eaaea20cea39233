/*
 * Declares the asynchronous client-side counterpart, which appends an AsyncCallback to each method
 * and delivers the result through that callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Interface defining the asynchronous interface to CxsCustomMenuService.
 */
public interface CxsCustomMenuServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCustomMenuInfo> {
  /**
   * A Void callback signals only completion through onSuccess, while a server-side exception
   * arrives in onFailure.
   */
  void saveCustomMenus(XMLMenuDesc data, XMLMenuDesc newMenuDesc, AsyncCallback<java.lang.Void> async);
}
