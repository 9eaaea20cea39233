/*
 * Declares the synchronous GWT RPC contract served at the relative path ".dynamicTable" for
 * dynamic table records, on top of the generic CRUD service. The formula methods take the current
 * record as a DynamicTableInfo. createLOT returns a map from names to integers, while
 * createLOTForClient returns the records themselves. DynamicTableServiceAsync must mirror each
 * signature with a trailing callback.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".dynamicTable")
public interface DynamicTableService extends CxfGenericGwtRpcService<DynamicTableInfo> {

	public Map<String, CxuDynamicValue> recalculateFormulas(DynamicTableInfo currentVm, String changedFieldName) throws CxfException;

	public Map<String, String> evaluateCustomFormulas(DynamicTableInfo currentVm, Map<String, String> componentVisibleFormula) throws CxfException;

	public DynamicTableInfo evaluateChildFormulasWithParent(DynamicTableInfo currentVm) throws CxfException;

	public Map<String, Integer> createLOT(String nomLOT, DynamicTableInfo dynamicTableToCTrace, List<CxfCriteriaInfo> criteria, Map<String, String> searchParams) throws CxfException;

	public List<DynamicTableInfo> createLOTForClient(String nomLOT, DynamicTableInfo dynamicTableToCTrace, List<CxfCriteriaInfo> criteria, Map<String, String> searchParams) throws CxfException;
}
