/*
 * Declares the synchronous GWT-RPC interface for custom tables, bound to ".cxsCustomTable", adding
 * seven operations to the inherited generic ones, each able to throw CxfException.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * The client side stub interface of the cxsCustomTable service.
 */
@RemoteServiceRelativePath(".cxsCustomTable")
public interface CxsCustomTableService extends CxfGenericGwtRpcService<CxsCustomTableInfo> {

  List<Integer> upgrade() throws CxfException;

  boolean mustUpgrade() throws CxfException;

  void raz() throws CxfException;

  String execExport() throws CxfException;

  /**
   * Takes its data as a single String, the same type that execExport returns.
   */
  void execImport(java.lang.String data) throws CxfException;

  /**
   * Both this method and recalculateField take the table's Integer id and return nothing.
   */
  void markAsDeleted(Integer id) throws CxfException;

  void recalculateField(Integer id) throws CxfException;

}
