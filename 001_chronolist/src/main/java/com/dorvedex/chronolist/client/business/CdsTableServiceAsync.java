package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

/**
 * The Interface CdsTableServiceAsync.
 */
public interface CdsTableServiceAsync extends CxfGenericGwtRpcServiceAsync<CdsTableInfo> {

	/**
	 * Upgrade.
	 *
	 * @param callback the callback
	 */
	public void upgrade(AsyncCallback<List<Integer>> callback);

	/**
	 * Must upgrade.
	 *
	 * @param callback the callback
	 */
	public void mustUpgrade(AsyncCallback<Boolean> callback);

	/**
	 * Raz.
	 *
	 * @param callback the callback
	 */
	public void raz(AsyncCallback<Void> callback);

	/**
	 * ExecExport.
	 *
	 * @param callback the callback
	 */
	public void execExport(AsyncCallback<String> callback);
	
	/**
	 * ExecImport.
	 *
	 * @param callback the callback
	 */
	public void execImport(String tmpFileName, AsyncCallback<Void> callback);
	
	/**
	 * Async pair of CdsTableService.markAsDeleted; GWT RPC requires each service method to appear
	 * here with the callback added as last argument.
	 */
	public void markAsDeleted(Integer tableId, AsyncCallback<Void> callback);

	/**
	 * Async pair of initPersonnelTable; the callback receives the Integer the server method
	 * returns.
	 */
	public void initPersonnelTable(AsyncCallback<Integer> asyncCallback);

	/**
	 * Async pair of recalculateField, keyed by table id; the callback carries no value.
	 */
	public void recalculateField(Integer tableId, AsyncCallback<Void> callback);

}
