/*
 * Synchronous GWT RPC contract for operations on objects of type CXObj: fetching, counting and
 * summing, adding, updating, duplicating and removing, imports, exports, statistics, hierarchies
 * and reports. Client code calls it through CxfGenericGwtRpcServiceAsync, whose methods must
 * mirror these names and parameter types. Many calls take a String-to-String params map together
 * with a list of CxfCriteriaInfo. Every method declares CxfException.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuChangedFieldsInfo;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CxfGenericGwtRpcService<CXObj> extends RemoteService {

    /**
     * The row bounds are Integer objects, so null can be passed for either of them; the params map
     * and the criteria list come after them.
     */
    List<CXObj> fetch(Integer startRow, Integer endRow, Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;

    /**
     * Takes the same params and criteria as fetch but no row bounds, and returns a single Integer.
     */
    Integer count(Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;

    /**
     * Names one field, takes the same params and criteria as count, and returns a Double.
     */
    Double sum(String fieldName, Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;

    /**
     * add, update and remove each take a CxfConversationStatus, the same type that CxfDSRequest
     * stores under CONVERSATION_STATUS_KEY.
     */
    CXObj add(CXObj object, Map<String, String> params, CxfConversationStatus cStatus) throws CxfException;
    
    CXObj getInitValues(CXObj object, Boolean extended, Map<String, String> params) throws CxfException;
    
    Boolean canDuplicateRafale(String objectName) throws CxfException;
    
    Map<String, String> getNextDuplicateValues(CXObj selectedObject) throws CxfException;
    
    void duplicate(CXObj object, Integer number, Map<String, String> params) throws CxfException;

    void canUpdate(CXObj object, Map<String, String> params) throws CxfException;

    /**
     * changedFields lists field names next to the full object; updateLOT below takes the same list
     * with a list of ids, and it takes no conversation status.
     */
    CXObj update(CXObj object, Map<String, String> params, CxfConversationStatus cStatus, List<String> changedFields) throws CxfException;
    
    void updateLOT(List<String> ids, CXObj object, List<String> changedFields) throws CxfException;
    
    CXObj getInitValuesForUpdateLOT(String objectName, List<String> ids) throws CxfException;

    /**
     * remove works on a single object, while removeLOT and activateLOT take params and criteria
     * instead; activateLOT returns a map from String to Integer.
     */
    void remove(CXObj object, Map<String, String> params, CxfConversationStatus cStatus) throws CxfException;
    
    void removeLOT(Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;
    
    Map<String, Integer> activateLOT(Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;

    /**
     * includedFields is a single String, not a list, and the result wraps CXObj in
     * CxuChangedFieldsInfo.
     */
    CxuChangedFieldsInfo<CXObj> calculFieldsOnServer(CXObj object, String includedFields) throws CxfException;

    Map<String, String> evaluateCustomFormulas(CXObj object, Map<String, String> params) throws CxfException;
    
    CXObj importData(CXObj data) throws CxfException;

    /**
     * importFile and importJSON return CxuImportResultInfo, while importData returns a CXObj.
     */
    CxuImportResultInfo importFile(String fileName, CxsImportInfo importation, CXObj data) throws CxfException;
    CxuImportResultInfo importJSON(String json, Map<String, String> params) throws CxfException;

    List<CXObj> detectDuplicates(List<CxfCriteriaInfo> criteria, List<String> lookingFor, List<String> criteriaFields) throws CxfException;

    void fusion(List<String> ids, CXObj keepFields) throws CxfException;

    void compareFusion(List<CxfCriteriaInfo> criteria, List<Map<String, String>> params, Map<String, String> globalParams) throws CxfException;
    
    Map<String, Integer> getStatAsMap(PortletPieInfo pie, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria) throws CxfException;
    
    String getStatAsJSON(String reportName, String json, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria) throws CxfException;
    
    PortletTimeCrossTabData getStatForTimeCrossTab(PortletTimeCrossTabInfo timeCrossTabInfo, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria) throws CxfException;
   
    /**
     * Takes a separate criteria list for each axis, xCriteria and yCriteria, next to the shared
     * globalParams map.
     */
    PortletCrossTabData getStatForCrossTab(PortletCrossTabInfo crossTabInfo, Map<String, String> globalParams, List<CxfCriteriaInfo> xCriteria, List<CxfCriteriaInfo> yCriteria) throws CxfException;

    Boolean hasHierarchy(String objectName) throws CxfException;
    
    /**
     * Both arguments are String-to-String maps of ids.
     */
    void saveHierarchy(Map<String, String> oldIds, Map<String, String> newIds) throws CxfException;
    
    Collection<CxuHierarchyInfo> getHierarchyFor(Collection<String> ids) throws CxfException;
    
    Map<String, String> getReportParameters(String objectName, String reportName, CXObj selectedObject) throws CxfException;
    
    String fusionPublipostage(String aliasParent, String aliasChild, String reportPathName, List<Integer> ids) throws CxfException;

    /**
     * The ids here are Integer, while updateLOT, fusion and getHierarchyFor use String ids.
     */
    String executeDrop(List<Integer> ids, String dropName, String propertyName, CxfConversationStatus cStatus) throws CxfException;
    
    void executeAlertGenerator(String eventid, Integer objectid, List<Integer> ids) throws CxfException;

    String exportList(String objectName, List<String> ids, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String baseFileName) throws CxfException;

    String exportToFile(Integer objectId, Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String baseFileName) throws CxfException;

    String exportToJSON(Map<String, String> globalParams, List<CxfCriteriaInfo> criteria, String objectName) throws CxfException;

    Collection<String> getUpdateLOTFields(String aliasName) throws CxfException;

    Map<String, String> getLinkedFields(String aliasName) throws CxfException;
    
    Map<String, String> getProperties(String aliasName) throws CxfException;
    
    String executeWebservice(String serviceName, Map<String, String> params) throws CxfException;

    void addToPanier(Map<String, String> params, List<CxfCriteriaInfo> criteria) throws CxfException;
}
