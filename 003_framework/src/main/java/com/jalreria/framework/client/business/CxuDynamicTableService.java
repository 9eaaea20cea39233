/*
 * Synchronous GWT RPC contract for dynamic table rows, served at ".cxuDynamicTable". On top of the
 * generic service it offers formula recalculation after a field change, child formula evaluation
 * against a parent row, and two LOT creation calls. Both LOT calls take a context, a parent row,
 * child criteria and a string map of inserts; one returns a string-to-integer map, the other a
 * list of rows.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".cxuDynamicTable")
public interface CxuDynamicTableService extends  CxfGenericGwtRpcService<CxuDynamicTableInfo> { 
       
    /**
     * Returns CxuDynamicValue entries keyed by string for the modified row and the name of the
     * field that changed.
     */
    public Map<String,CxuDynamicValue> recalculateFormulas(CxuDynamicTableInfo moddedOb,String changedField) throws CxfException;
    public CxuDynamicTableInfo evaluateChildFormulasWithParent(CxuDynamicTableInfo parentEntity) throws CxfException;
    public Map<String,Integer> createLOT(String context,CxuDynamicTableInfo parent, List<CxfCriteriaInfo>childCrits,Map<String,String>inserts) throws CxfException;
    /**
     * Takes the same arguments as createLOT but returns the row objects themselves instead of a
     * map of integers.
     */
    public List<CxuDynamicTableInfo >createLOTForClient(String context,CxuDynamicTableInfo parent, List<CxfCriteriaInfo> childCrits,Map<String,String>inserts) throws CxfException;
}
