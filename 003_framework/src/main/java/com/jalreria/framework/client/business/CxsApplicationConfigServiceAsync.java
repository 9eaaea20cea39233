package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Async counterpart of CxsApplicationConfigService; each method must keep the same name and
 * leading parameters, with the callback last, or GWT fails to bind them.
 */
public interface CxsApplicationConfigServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsApplicationConfigInfo> {

	/**
	 * Get all values from the table
	 */
	public void getAllValues(AsyncCallback<Map<String, CxfApplicationConfigurationInfo>> callback) ;

	/**
	 * Get A map of ServerConfigProperty with Values
	 * @param category
	 */
	public void getValuesFor(String category, AsyncCallback<Map<String, CxfApplicationConfigurationInfo>> callback) ;

	/**
	 * Save values
	 * @param values
	 */
	public void saveAllValues(Map<String, String> values, AsyncCallback<Void> callback) ;
	
	/**
	 * Init tables.
	 * @param tableNames : the list of tables to initialize.
	 */
	public void initTables(List<String> tableNames, AsyncCallback<Void> callback) ;
	
	/**
	 * Get available maintenance procedures
	 */
	public void getMaintenanceProcedures(AsyncCallback<Map<Integer, String>> callback) ;
	
	/**
	 * Run a maintenance procedure and get the result
	 * @param procedureId
	 */
	public void executeMaintenanceProcedure(Integer procedureId, AsyncCallback<Map<String, String>> callback) ;

}
