/*
 * Asynchronous counterpart of DynamicTableService that GWT.create binds on the client. Each method
 * matches a synchronous one, returns void and hands its result to an AsyncCallback whose type
 * parameter equals the synchronous return type. Changing a method on one interface without the
 * other breaks the GWT RPC binding.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.List;
import java.util.Map;

public interface DynamicTableServiceAsync extends CxfGenericGwtRpcServiceAsync<DynamicTableInfo> {

	public void recalculateFormulas(DynamicTableInfo currentVm, String changedFieldName, AsyncCallback<Map<String, CxuDynamicValue>> callback);

	public void evaluateCustomFormulas(DynamicTableInfo currentVm, Map<String, String> componentVisibleFormula, AsyncCallback<Map<String, String>> callback);

	public void evaluateChildFormulasWithParent(DynamicTableInfo currentVm, AsyncCallback<DynamicTableInfo> callback);

	public void createLOT(String nomLOT, DynamicTableInfo dynamicTableToCTrace, List<CxfCriteriaInfo> criteria, Map<String, String> searchParams, AsyncCallback<Map<String, Integer>> callback);

	public void createLOTForClient(String nomLOT, DynamicTableInfo dynamicTableToCTrace, List<CxfCriteriaInfo> criteria, Map<String, String> searchParams, AsyncCallback<List<DynamicTableInfo>> callback);
}
