package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

/**
 * The path is relative to the module base URL and must match the server servlet mapping.
 */
@RemoteServiceRelativePath(".cxsApplicationConfig")
public interface CxsApplicationConfigService extends CxfGenericGwtRpcService<CxsApplicationConfigInfo> {

	/**
	 * Get all values from the table
	 * 
	 * @return Map key=Parameter key, value=Parameter value
	 */
	public Map<String, CxfApplicationConfigurationInfo> getAllValues() throws CxfException;

	/**
	 * Get A map of ServerConfigProperty with Values
	 * 
	 * @param category
	 */
	public Map<String, CxfApplicationConfigurationInfo> getValuesFor(String category) throws CxfException;

	/**
	 * Save values
	 * 
	 * @param values
	 */
	public void saveAllValues(Map<String, String> values) throws CxfException;
	
	/**
	 * Init tables.
	 * @param tableNames : the list of tables to initialize.
	 */
	public void initTables(List<String> tableNames) throws CxfException;
	
	/**
	 * Get available maintenance procedures
	 */
	public Map<Integer, String> getMaintenanceProcedures() throws CxfException;
	
	/**
	 * Run a maintenance procedure and get the result
	 * @param procedureId
	 */
	public Map<String, String> executeMaintenanceProcedure(Integer procedureId) throws CxfException;
}
