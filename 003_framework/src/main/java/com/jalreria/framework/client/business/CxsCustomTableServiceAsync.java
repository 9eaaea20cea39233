/*
 * Declares the asynchronous mirror of CxsCustomTableService: each method drops its return value
 * and instead takes an AsyncCallback typed with that result.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Interface defining the asynchronous interface to CxsCustomTableService.
 */
public interface CxsCustomTableServiceAsync
    extends CxfGenericGwtRpcServiceAsync<CxsCustomTableInfo> {

  /**
   * The callback receives the List<Integer> that the synchronous upgrade returns.
   */
  void upgrade(AsyncCallback<List<Integer>> async);

  /**
   * The primitive boolean becomes Boolean because a callback's type parameter must be a reference
   * type.
   */
  void mustUpgrade(AsyncCallback<Boolean> async);

  /**
   * Methods that return void on the synchronous side use AsyncCallback<Void>, so the callback only
   * reports completion or failure.
   */
  void raz(AsyncCallback<java.lang.Void> async);

  void execExport(AsyncCallback<String> async);

  void execImport(java.lang.String data, AsyncCallback<java.lang.Void> async);

  void markAsDeleted(Integer id, AsyncCallback<java.lang.Void> async);

  void recalculateField(Integer id, AsyncCallback<java.lang.Void> async);

}
