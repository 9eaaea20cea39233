/*
 * Asynchronous counterpart of CxuDynamicTableService. Each method takes the synchronous call's
 * arguments in the same order, followed by an AsyncCallback typed with that call's return type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CxuDynamicTableServiceAsync extends CxfGenericGwtRpcServiceAsync<CxuDynamicTableInfo> {
  
   void recalculateFormulas(CxuDynamicTableInfo parentEntity,String changedField, AsyncCallback<Map<String,CxuDynamicValue>> callback);  
   void evaluateChildFormulasWithParent(CxuDynamicTableInfo parentEntity,AsyncCallback<CxuDynamicTableInfo> callback);
   /**
    * The parameter names differ from the synchronous interface, but the arguments match by
    * position and type: criteria come before the override map.
    */
   void createLOT(String context, CxuDynamicTableInfo parent, List<CxfCriteriaInfo> crits,Map<String,String>overrideVals, AsyncCallback<Map<String, Integer>> callback);
   void createLOTForClient(String context, CxuDynamicTableInfo parent, List<CxfCriteriaInfo> crits, Map<String,String>overrideVals,AsyncCallback<List<CxuDynamicTableInfo>> callback);
    
}
