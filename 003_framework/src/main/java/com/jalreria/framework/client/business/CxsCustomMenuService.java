/*
 * Declares the synchronous GWT-RPC interface for the menu service, bound to ".cxsCustomMenu",
 * adding saveCustomMenus to the inherited generic operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub interface of the cxsCustomMenu service.
 */
@RemoteServiceRelativePath(".cxsCustomMenu")
public interface CxsCustomMenuService extends CxfGenericGwtRpcService<CxsCustomMenuInfo> {
  /**
   * Takes two XMLMenuDesc values and returns nothing; failures reach the caller as CxfException.
   */
  void saveCustomMenus(XMLMenuDesc data, XMLMenuDesc newMenuDesc) throws CxfException;
}
