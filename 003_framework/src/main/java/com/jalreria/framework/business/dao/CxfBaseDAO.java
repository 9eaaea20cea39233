/*
 * Declares the generic data-access contract that CxsAdresseDAO, CxsAlertDAO and the other typed
 * interfaces extend, with T as the info class exchanged with callers. Its methods fall into the
 * groups marked by its section comments. These are single-record create, read, update and delete;
 * bulk operations filtered by lists of CxfCriteriaInfo; imports and exports passing strings;
 * statistics for pie, cross-tab and time cross-tab portlets; and hierarchy handling. Every method
 * declares CxfException.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.business.dao.mapping.XMLTable;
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

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CxfBaseDAO<T> {
	
	// CRUD ==========================
	void add(T info) throws CxfException;
	T getInitValues(T info, boolean useCustomValueDisplay) throws CxfException;
	/**
	 * A final modifier on an interface parameter does not bind implementations, which may omit it;
	 * the same holds for the other final parameters here.
	 */
	public void duplicate(T info, Integer resultId, final Map<String, String> sourceLines) throws CxfException;
	void remove(T info) throws CxfException;
	void removeLOT(List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	Map<String, Integer> activateLOT(List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	void canUpdate(T info) throws CxfException;
	void update(T info, List<String> changedFields) throws CxfException;
	T getInitValuesForUpdateLOT(List<String>updateFieldsList) throws CxfException;
	/**
	 * The bulk update takes the field names, an untyped entity value and the target row ids as
	 * strings, whereas executeDrop takes Integer row ids.
	 */
	void updateLOT(List<String> updateFieldsList, Object entity, List<String> rowId) throws CxfException;
	void importData(T info, List<String> dataList) throws CxfException;
	CxuImportResultInfo importFile(String file, CxsImportInfo importInfo, T info) throws CxfException;
	CxuImportResultInfo importJSON(String json) throws CxfException;
	
	// Query ==========================
	List<T> detectDuplicates(List<CxfCriteriaInfo> searchCriterias, List<String> excludes, List<String> includes) throws CxfException;
	void fusion(List<String> identifiants, T entity) throws CxfException;
	void compareFusion(List<CxfCriteriaInfo> searchCriterias, List<Map<String, String>> filterValueRows, Map<String, String> updatedLineValues) throws CxfException;
	List<T> getPanier() throws CxfException;
	List<T> getDistinctValues(List<CxfCriteriaInfo> fieldDefs, String currentPersistentClassName) throws CxfException;
	List<T> getAggregateValuesAsListInfo(List<CxfCriteriaInfo> fieldDefs, String currentPersistentClassName, String aggregateFunction) throws CxfException;
	List<T> getList() throws CxfException;
	/**
	 * Adds an order-by string, search criteria and a withDescendants flag to the no-argument
	 * getList.
	 */
	List<T> getList(final String orderBy, final List<CxfCriteriaInfo> searchCriterias, boolean withDescendants) throws CxfException;
	Integer count(List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	/**
	 * The id is typed as Object, which leaves the key type to each implementation.
	 */
	T findById(final Object id, boolean useCustomValueDisplay) throws CxfException;
	T find(T info, boolean useCustomValueDisplay) throws CxfException;
	Map<String, Integer> getStatAsMap(PortletPieInfo pieCharInfo, List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	String getStatAsJSON(String valueField, String groupByField, List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	PortletTimeCrossTabData getStatForTimeCrossTab(PortletTimeCrossTabInfo portletTimeCrossTabInfo, List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	/**
	 * Takes two separate criteria lists, one per column, while the other statistics methods take a
	 * single list.
	 */
	PortletCrossTabData getStatForCrossTab(PortletCrossTabInfo portletCrossTabInfo, List<CxfCriteriaInfo> col1SearchCriterias, List<CxfCriteriaInfo> col2SearchCriterias) throws CxfException;

	// Hierarchy ========================
	void saveHierarchy(final Map<String, String> original, final Map<String, String> changed) throws CxfException;
	Boolean hasHierarchy(final String classe) throws CxfException;
	Collection<CxuHierarchyInfo> getHierarchyFor(Collection<String> ids) throws CxfException;

	// Misc =============================
	T clone(T info) throws CxfException;
	XMLTable getTableDesc() throws CxfException;
	String exportList(String fileFormatList, List<String> labelFields, List<CxfCriteriaInfo> searchCriterias, final String languageForLOV) throws CxfException;
	String exportToFile(Integer templateId, List<CxfCriteriaInfo> searchCriterias, final String languageForLOV) throws CxfException;
	String exportToJSON(List<CxfCriteriaInfo> searchCriterias, final String languageForLOV) throws CxfException;
	Map<String, String> getNextDuplicateValues(T info) throws CxfException;
	/**
	 * Given the info and the name of the changed field, returns a CxuChangedFieldsInfo typed on
	 * the same T.
	 */
	CxuChangedFieldsInfo<T> calculFieldsOnServer(final T info, String changedField) throws CxfException;
	public Map<String,String> evaluateCustomFormulas(T info, Map<String, String> userObjectProperties) throws CxfException;
	void addToPanier(List<CxfCriteriaInfo> searchCriterias) throws CxfException;
	String executeDrop(List<Integer> rows, String dropTarget, String targetProperty) throws CxfException;
}
