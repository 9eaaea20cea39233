/*
 * Asynchronous counterpart of CxfGenericGwtRpcService, used by GWT client code. Each method keeps
 * the synchronous name and parameters and adds an AsyncCallback as its last parameter. The
 * callback's type argument is the synchronous return type, and a void method takes
 * AsyncCallback<Void>. Calls return at once, and the result, or a thrown CxfException, arrives
 * later through onSuccess or onFailure. GWT pairs the two interfaces by method name and parameter
 * types, not by the order of declaration, which is why executeAlertGenerator and executeDrop can
 * be swapped here.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuChangedFieldsInfo;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CxfGenericGwtRpcServiceAsync<CXObj> {

    /**
     * As an example of the mapping, List<CXObj> fetch(...) becomes fetch(...,
     * AsyncCallback<List<CXObj>>), and the page arrives in onSuccess.
     */
    void fetch(Integer startRow, Integer endRow, Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<List<CXObj>> async);

    /**
     * Integer count(...) maps to AsyncCallback<Integer>, so the count is only available inside the
     * callback, never as a return value.
     */
    void count(Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<Integer> async);

    void sum(String fieldName, Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<Double> async);

    void add(CXObj object, Map<String, String> params, CxfConversationStatus cStatus, AsyncCallback<CXObj> async);
    
    void getInitValues(CXObj object, Boolean extended, Map<String, String> params, AsyncCallback<CXObj> async);

    void canDuplicateRafale(String objectName, AsyncCallback<Boolean> async);
    
    /**
     * The explicit public modifier changes nothing, because interface methods are public anyway.
     */
    public void getNextDuplicateValues(CXObj selectedObject, AsyncCallback<Map<String, String>> async);
    
    /**
     * A void synchronous method maps to AsyncCallback<Void>, whose onSuccess receives null.
     */
    void duplicate(CXObj object, Integer number, Map<String, String> params, AsyncCallback<Void> async);

    /**
     * canUpdate returns nothing, so its only outcome is which callback method fires: onSuccess
     * with null, or onFailure with the CxfException.
     */
    void canUpdate(CXObj object, Map<String, String> params, AsyncCallback<Void> async);
    
    void update(CXObj object, Map<String, String> params, CxfConversationStatus cStatus, List<String> changedFields, AsyncCallback<CXObj> async);
    
    void updateLOT(List<String> ids, CXObj object, List<String> changedFields, AsyncCallback<Void> async);

    void getInitValuesForUpdateLOT(String objectName, List<String> ids, AsyncCallback<CXObj> async);

    void remove(CXObj object, Map<String, String> params, CxfConversationStatus cStatus, AsyncCallback<Void> async);
    
    void removeLOT(Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<Void> async);
    
    void activateLOT(Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<Map<String, Integer>> async);

    /**
     * Generic result types carry over unchanged, here CxuChangedFieldsInfo<CXObj>.
     */
    void calculFieldsOnServer(CXObj object, String includedFields, AsyncCallback<CxuChangedFieldsInfo<CXObj>> async);

    void evaluateCustomFormulas(CXObj object, Map<String, String> params, AsyncCallback<Map<String, String>> async);

    /**
     * Parameter names may differ from the synchronous interface (object here, data there), because
     * only the types and their order have to match.
     */
    void importData(CXObj object, AsyncCallback<CXObj> async);
    
    void importFile(String fileName, CxsImportInfo importation, CXObj data, AsyncCallback<CxuImportResultInfo> async);
    
    void importJSON(String json, Map<String, String> params, AsyncCallback<CxuImportResultInfo> async);

    void detectDuplicates(List<CxfCriteriaInfo> criteria, List<String> lookingFor, List<String> criteriaFields, AsyncCallback<List<CXObj>> async);
    
    void fusion(List<String> ids, CXObj keepFields, AsyncCallback<Void> async);
    
    void compareFusion(List<CxfCriteriaInfo> criteria, List<Map<String, String>> params, Map<String, String> globalParams, AsyncCallback<Void> async);

    void getStatAsMap(PortletPieInfo pie, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, AsyncCallback<Map<String, Integer>> async);
    
    void getStatAsJSON(String reportName, String json, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, AsyncCallback<String> async);
    
    void getStatForTimeCrossTab(PortletTimeCrossTabInfo timeCrossTabInfo, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, AsyncCallback<PortletTimeCrossTabData> async);
    
    void getStatForCrossTab(PortletCrossTabInfo crossTabInfo, Map<String, String> globalParams, List<CxfCriteriaInfo> xCriteria, List<CxfCriteriaInfo> yCriteria, AsyncCallback<PortletCrossTabData> async);
    
    void hasHierarchy(String objectName, AsyncCallback<Boolean> async);
    
    void saveHierarchy(Map<String, String> oldIds, Map<String, String> newIds, AsyncCallback<Void> async);
    
    void getHierarchyFor(Collection<String> ids, AsyncCallback<Collection<CxuHierarchyInfo>> async);
    
    void getReportParameters(String objectName, String reportName, CXObj selectedObject, AsyncCallback<Map<String, String>> async);

    void fusionPublipostage(String aliasParent, String aliasChild, String reportPathName, List<Integer> ids, AsyncCallback<String> async);

    void executeAlertGenerator(String eventid, Integer objectid, List<Integer> ids, AsyncCallback<Void> async);
    
    void executeDrop(List<Integer> ids, String dropName, String propertyName, CxfConversationStatus cStatus, AsyncCallback<String> async);

    void exportList(String objectName, List<String> ids, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String baseFileName, AsyncCallback<String> async);

    void exportToFile(Integer objectId, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String baseFileName, AsyncCallback<String> async);

    /**
     * The third String is named baseFileName here and objectName in the synchronous interface;
     * since GWT compares only types, both name the same argument.
     */
    void exportToJSON(Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String baseFileName, AsyncCallback<String> async);

    void getUpdateLOTFields(String aliasName, AsyncCallback<Collection<String>> async);

    void getLinkedFields(String aliasName, AsyncCallback<Map<String, String>> async);
    
    void getProperties(String aliasName, AsyncCallback<Map<String, String>> async);
    
    void executeWebservice(String serviceName, Map<String, String> params, AsyncCallback<String> async);

    /**
     * Like every method here it returns void, and completion is visible only through the callback.
     */
    void addToPanier(Map<String, String> params, List<CxfCriteriaInfo> criteria, AsyncCallback<Void> async);
}
