/*
 * Routes client requests for tables defined at runtime to a DynamicTableBusiness built fresh for
 * each call. Each method first finds a table descriptor id, either by parsing the "tableId" entry
 * of the params map or by asking CxfCustomTableUtils.getTableId for an object name. It then builds
 * a business object through one of the getDynamicBusiness overloads and hands fetch, count,
 * create/update/remove, batch (LOT), import, export, formula and statistics work to it. The
 * overloads differ only in how much caller state, params and conversation status, they copy into
 * the new business context. getBusiness throws, so operations here build their business object
 * through getDynamicBusiness instead.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.business.DynamicTableBusiness;
import com.dorvedex.chronolist.client.business.DynamicTableService;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DynamicTableServiceImpl extends CxfBaseServletInfo<DynamicTableInfo>
		implements DynamicTableService {
	/**
	 * Shared by every request: each method logs its name at debug level, and each business build
	 * logs the object name at info level.
	 */
	protected static Logger logger = Logger.getLogger(DynamicTableServiceImpl.class);
	
	/**
	 * Throws unconditionally. The table served depends on a per-request descriptor id, so no
	 * single DAO fits here and callers must use getDynamicBusiness.
	 */
	protected CxfBaseDAO<DynamicTableInfo> getBusiness() {
		throw new RuntimeException("DEV ERROR: Servlet.getBusiness not aplicable in dynamic");
	}

	/**
	 * Creates a new DynamicTableBusiness over a fresh business context on every call; nothing is
	 * cached between requests. Because the method is synchronized on the servlet instance,
	 * concurrent requests build their business objects one at a time.
	 */
	protected synchronized DynamicTableBusiness getDynamicBusiness(Integer tableDescId) throws CxfException {
		DynamicTableBusiness out = new DynamicTableBusiness(getNewBusinessContext(),tableDescId);
		if(logger.isInfoEnabled()) {
			logger.info(new StringBuilder("[getDynamicBusiness] ").append(out.getObjectName()).toString());
		}
		return out;
	}
	
	/**
	 * Same build as the one-argument form, but copies every request parameter into the business
	 * context with putAll, so the business call sees values such as the export or LOT settings.
	 * Null params are skipped rather than failing.
	 */
	protected synchronized DynamicTableBusiness getDynamicBusiness(Integer tableDescId, Map<String, String> params) throws CxfException {
		DynamicTableBusiness out = new DynamicTableBusiness(getNewBusinessContext(),tableDescId);
		if (params != null) {
			out.getBusinessContext().putAll(params);
		}
		if(logger.isInfoEnabled()) {
			logger.info(new StringBuilder("[getDynamicBusiness] ").append(out.getObjectName()).toString());
		}
		return out;
	}
	
	/**
	 * Also sets the conversation status on the context when it is non-null. add, update and remove
	 * use this form so their writes run under the caller's conversation.
	 */
	protected synchronized DynamicTableBusiness getDynamicBusiness(Integer tableDescId, Map<String, String> params,CxfConversationStatus conversationStatus) throws CxfException {
		DynamicTableBusiness out = new DynamicTableBusiness(getNewBusinessContext(),tableDescId);
		if (params != null) {
			out.getBusinessContext().putAll(params);		
		}
		if (conversationStatus != null) {
			out.getBusinessContext().setConversationStatus(conversationStatus);		
		}
		if(logger.isInfoEnabled()) {
			logger.info(new StringBuilder("[getDynamicBusiness] ").append(out.getObjectName()).toString());
		}
		return out;
	}
	
	/**
	 * Returns null when params or its tableId is missing, and a non-numeric tableId makes parseInt
	 * throw NumberFormatException. The mode is chosen in order: trace, then aggregate, then plain
	 * list. The business here gets no params copied, so it only sees the filter and the sort key.
	 */
	protected List<DynamicTableInfo> doFetch(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[doFetch]");
		
		if(params==null || params.get("tableId")==null)
			return null;
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
		
		String sortBy=params.get("sortBy");
		// The check is an exact, case-sensitive match with "true". For example,
		// {"tableId":"12","executeOnTrace":"TRUE"} skips the trace and falls through to the
		// aggregate or list branch.
		if(Boolean.TRUE.toString().equals(params.get("executeOnTrace"))) {
			return getDynamicBusiness(tableDescId).getTrace(filter);
			
		}
		else if (params!=null && params.get("cx.req.agregate")!=null) {
			// The value of cx.req.agregate is passed through as the aggregation spec, together
			// with the same filter and sortBy as the list branch.
			List results=getDynamicBusiness(tableDescId).getAggregateValuesAsListInfo(filter, params.get("cx.req.agregate"), sortBy);
			if(logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[doFetch] ").append(results==null?0:results.size()).append(" lines").toString());
			}
			return results;
		} 
		else {
			// Uses containsKey, so the presence of cx.req.detail alone turns detail mode on,
			// whatever value it maps to.
			boolean useDetail=params!=null && params.containsKey("cx.req.detail");
			List results=getDynamicBusiness(tableDescId).getList(sortBy, filter, useDetail);
			if(logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[doFetch] return ").append(results==null?0:results.size()).append(" lines").toString());
			}
			
			return results;
		}
	}
	
	public Integer count(Map<String, String> params,List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[count]");
			
		// Unlike doFetch, a missing tableId is not checked first, so Integer.parseInt(null) throws
		// NumberFormatException.
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
			
		return getDynamicBusiness(tableDescId).count(filter);
	}
	
	/**
	 *	add to panier
	 */
	public void addToPanier(Map<String, String> params,List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[addToPanier]");
			
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
			
		// Request params are copied into the context here, so the business call can read them
		// alongside the filter.
		getDynamicBusiness(tableDescId,params).addToPanier(filter);
	}
	
	/**
	 * Check if an object can be updated or not 
	 */
	@Override
	public void canUpdate(DynamicTableInfo objInfo, Map<String, String> params) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[canUpdate]");  
		
		// The params argument is not used; the table comes only from the info object's own
		// descriptor id.
		getDynamicBusiness(objInfo.getTableDescId()).canUpdate(objInfo);
	}

	/**
	 * Create a new record in the database
	 */
	@Override
	public DynamicTableInfo add(DynamicTableInfo dataInfo,Map<String, String> params,CxfConversationStatus conversationStatus) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[add]");  
		// The record is added, then read back with find(dataInfo, true) and converted by
		// doConvertForDetail. The client therefore receives the stored record as re-read, not the
		// object it sent.
		CxfBaseDAO<DynamicTableInfo> business=getDynamicBusiness(dataInfo.getTableDescId(),params,conversationStatus);
		business.add(dataInfo);
		return doConvertForDetail(business.find(dataInfo,true));
	}

	@Override
	public DynamicTableInfo getInitValues(DynamicTableInfo initFrom, Boolean fromDict, Map<String, String> params) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[getInitValues]");  
		
		// Params are copied into the context so the initial values can depend on request settings;
		// fromDict is passed through unchanged.
		return getDynamicBusiness(initFrom.getTableDescId(), params).getInitValues(initFrom, fromDict);
	}

	@Override
	public void remove(DynamicTableInfo dataInfo,Map<String, String> params,CxfConversationStatus conversationStatus) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[remove]");
		 
		// Runs under the caller's conversation status when one is given, the same way as add and
		// update.
		getDynamicBusiness(dataInfo.getTableDescId(),params,conversationStatus).remove(dataInfo);
	}

	@Override
	public DynamicTableInfo update(DynamicTableInfo dataInfo,Map<String, String> params,
			CxfConversationStatus conversationStatus,List<String> fieldList) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[update]");  

		// fieldList is handed to business.update as given. The record is then re-read with
		// find(dataInfo, true), as in add.
		CxfBaseDAO<DynamicTableInfo> business=getDynamicBusiness(dataInfo.getTableDescId(),params,conversationStatus);
		business.update(dataInfo, fieldList);
		DynamicTableInfo out = doConvertForDetail(business.find(dataInfo,true));
		return out;
	}
	
	@Override
	public void updateLOT(List<String> params, DynamicTableInfo valuesInfo, List<String> paramList) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[updateLOT]");
		 
		// Here params is a list rather than a map, so nothing is copied into the business context;
		// all three arguments go straight to updateLOT.
		getDynamicBusiness(valuesInfo.getTableDescId()).updateLOT(params, valuesInfo, paramList);
	}

	@Override
	public DynamicTableInfo importData(DynamicTableInfo dataInfo) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[importData]");  

		// The business is built with no params or conversation status, and null is passed as
		// importData's second argument. The re-read uses find(dataInfo, false), unlike add and
		// update, which pass true.
		CxfBaseDAO<DynamicTableInfo> business=getDynamicBusiness(dataInfo.getTableDescId());
		business.importData(dataInfo, null);
		DynamicTableInfo out = doConvertForDetail(business.find(dataInfo,false));
		return out;
	}

	@Override
	public CxuImportResultInfo importFile(String tmpFileName, CxsImportInfo importInfo, DynamicTableInfo dataInfo) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[importFile]");  
		// The temporary file name and import settings go straight to the business, which builds
		// the result report.
		return getDynamicBusiness(dataInfo.getTableDescId()).importFile(tmpFileName, importInfo, dataInfo);
	}
	
	public CxuImportResultInfo importJSON(String fileName,Map<String, String> params) throws CxfException {
		if(logger.isDebugEnabled()) {
			logger.debug("[importJSON]");
		}
		// A missing tableId returns null, but a null params map throws NullPointerException on
		// this get.
		if(params.get("tableId") == null) {
			return null;
		}
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
			
		return getDynamicBusiness(tableDescId,params).importJSON(fileName);
	}
	
	@Override
	public Map<String, CxuDynamicValue> recalculateFormulas(DynamicTableInfo dataInfo, String formulaName) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[recalculateFormulas]");  
		return getDynamicBusiness(dataInfo.getTableDescId()).recalculateFormulas(dataInfo, formulaName);
	}
	
	public String exportList(String name, List<String> titles, Map<String, String> params ,List<CxfCriteriaInfo> filters,String order ) throws CxfException {
		if(logger.isDebugEnabled()) {
			logger.debug("[exportList]");
		}
		if(params.get("tableId") == null) {
			return null;
		}
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
		// Params are copied into the context, so export settings carried in the request reach the
		// business; the resulting String is returned unchanged.
		DynamicTableBusiness business=getDynamicBusiness(tableDescId,params);
		return business.exportList(name, titles, filters, order);
	}

	public String exportToFile(Integer cxsExportId, Map<String, String> params ,List<CxfCriteriaInfo> filters,String order ) throws CxfException {
		if(logger.isDebugEnabled()) {
			logger.debug("[exportToFile]");
		}
		if(params.get("tableId") == null) {
			return null;
		}
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
		// cxsExportId picks the stored export definition; filters and order are passed through
		// unchanged.
		DynamicTableBusiness business=getDynamicBusiness(tableDescId,params);
		return business.exportToFile(cxsExportId, filters, order);
	}
	
	public String exportToJSON(Map<String, String> params ,List<CxfCriteriaInfo> filters,String order ) throws CxfException {
		if(logger.isDebugEnabled()) {
			logger.debug("[exportToJSON]");
		}
		if(params.get("tableId") == null) {
			return null;
		}
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
		// Same tableId handling as the other exports: null when absent, NumberFormatException when
		// not numeric.
		DynamicTableBusiness business=getDynamicBusiness(tableDescId,params);
		return business.exportToJSON(filters, order);
	}
	
	@Override
	public DynamicTableInfo getInitValuesForUpdateLOT(String objectName,List<String> objList) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[getInitValuesForUpdateLOT]");  
		// Here the descriptor id comes from the object name, so the string returned by
		// CxfCustomTableUtils.getTableId must parse as an integer.
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		return getDynamicBusiness(tableDescId).getInitValuesForUpdateLOT(objList);
	}

	public Collection<String> getUpdateLOTFields(String objectName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getUpdateLOTFields]");  
		}
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		// A missing table description and an empty updateLOT property set lead to the same
		// translated "tableDesc.noUpdateLOTFields" exception; only a non-empty set is returned.
		XMLTable xmlTable = getDynamicBusiness(tableDescId).getTableDesc();
		if (xmlTable != null) {
			if (xmlTable.getUpdateLOTProperties().size() != 0) {
				return xmlTable.getUpdateLOTProperties();
			}
		}
		throw new CxfException(getTraduct().getString("tableDesc.noUpdateLOTFields"));
	}
	
public Map<String, String> getLinkedFields(String flxLinkedField) throws CxfException{

	if (logger.isDebugEnabled()) {
		logger.debug("[getLinkedFields]");
	}
	
	return null; 
}

/**
 * Resolves a dotted path into translated field labels. For "Order.customer.address", objectName is
 * "Order" and properties is "customer.address". The loop takes "customer" and calls
 * getForeignObject on Order's business, leaving "address", which is then resolved on the customer
 * table; the result holds the address table's fields. A name with no dot returns the named
 * object's own fields.
 */
public Map<String, String> getProperties(String objectAndPath) throws CxfException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("[getProperties]");
		}
		
		if(objectAndPath == null) {
			return null;
		}	
		// Break objectAndPath String
		String objectName = objectAndPath;
		String properties = objectAndPath;
		if(objectAndPath.indexOf('.') != -1) {
			objectName = objectAndPath.substring(0, objectAndPath.indexOf('.'));
			properties = objectAndPath.substring(objectAndPath.indexOf('.') + 1);
		} else {
			properties = "";
		}
		
		Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		DynamicTableBusiness business = getDynamicBusiness(tableDescId);
		XMLTable xmlTable = business.getTableDesc();
		
		// Only the root table is checked here, so an empty root returns null even when the path
		// leads to a table that has fields.
		if (xmlTable == null || xmlTable.getFields().size() == 0) {
			return null;
		}
		if (properties.length() > 0) {
			while(properties.indexOf('.') != -1) {
				// Property has several object nesting
				// Read first object and then continue with next properties
				String foreignTableName = properties.substring(0, properties.indexOf('.'));
				properties = properties.substring(properties.indexOf('.') + 1);
				Integer descId = business.getForeignObject(foreignTableName);
				// A null or zero id from getForeignObject means a hop in the path cannot be
				// resolved, and the whole lookup returns null.
				if(descId == null || descId == 0) {
					return null;
				}
				business = getDynamicBusiness(descId);
			}
			// The last path segment names a foreign object too, so the labels come from the table
			// it points to, not from the table holding the link.
			Integer descId = business.getForeignObject(properties);
			if (descId == null || descId == 0) {
				return null;
			}
			business = getDynamicBusiness(descId);
			xmlTable = business.getTableDesc();
		}
		
		Map<String, String> out = new HashMap<String, String>();
		
		for (XMLTableField field : xmlTable.getFields()) {
			StringBuilder buf = new StringBuilder();
			// The translation key is the final table's object name, a dot and the field name; the
			// map key is the bare field name.
			buf.append(getTraduct().getString(xmlTable.getObjName() + "." + field.getName()));
			
			out.put(field.getName(), buf.toString());
			
		}
		return out;
	}
	
	/**
	 * Is the objectName table allow Rafale duplicate
	 * @param objectName
	 * @return
	 * @throws CxfException
	 */
	public Boolean canDuplicateRafale(String objectName)throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[canDuplicateRafale]");
		}
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		XMLTable xmlTable = getDynamicBusiness(tableDescId).getTableDesc();
		// A missing table description is treated as a configuration error and raised as
		// CxfException instead of returning false.
		if (xmlTable == null) {
			throw new CxfException(new StringBuilder("DEV ERROR : [getTableDescCanDuplicateRafale] NO TABLE DEFINITION FOR ")
			.append(objectName).toString());
		}
		return xmlTable.isCanDuplicateRafale();
	}
	
	/**
	 * Evaluate list of formulas on child objects from clients.
	 * Used to show formula results in tableGrids.
	 * @param formulas : map of formulas to evaluate
	 * @return map of column title and its values
	 */
	@Override
	public Map<String, String> evaluateCustomFormulas(DynamicTableInfo childObj, Map<String, String> formulas) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[evaluateCustomFormulas]");
		}
		// The formulas map is handed over unchanged; its keys and values are interpreted by the
		// business layer.
		return getDynamicBusiness(childObj.getTableDescId()).evaluateCustomFormulas(childObj, formulas);
	}
	
	/**
	 * Evaluate all fields on child objects that contains a CxuFormula in clients.
	 * @return the child object with the updated field values.
	 */
	@Override
	public DynamicTableInfo evaluateChildFormulasWithParent(DynamicTableInfo childObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[evaluateChildFormulasWithParent]");
		}
		// Evaluation changes childObj in place, so the same instance that came in is returned.
		getDynamicBusiness(childObj.getTableDescId()).evaluateChildFormulasWithParent(childObj);
		return childObj;
	}
	
	
	public String fusionPublipostage(String objectName, String templateFile, String resultFile,List<Integer> listIds) throws CxfException{
		if(logger.isDebugEnabled())
			logger.debug("[fusionPublipostage]");  
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		// The resolved business object is handed to the inherited fusionPublipostageExec along
		// with the template, result file and selected ids.
		return fusionPublipostageExec(objectName, templateFile, resultFile,getDynamicBusiness(tableDescId),listIds);
	} 
	
	/**
	 * Gets the number of records with the given filter.
	 * 
	 * @param portletPieInfo
	 * @param params
	 * @param filter
	 * @return Map<String, Integer>
	 * @throws CxfException 
	 */
	public Map<String, Integer> getStatAsMap(PortletPieInfo portletPieInfo,Map<String, String> params,List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[getStatAsMap]");
			
		// The table comes from the portlet's count object name rather than the tableId param,
		// though params are still copied into the context.
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(portletPieInfo.getCountObjectName()));
			
		return getDynamicBusiness(tableDescId,params).getStatAsMap(portletPieInfo, filter);
	} 
	
	/**
	 * Gets the number of records with the given filter.
	 * 
	 * @param crossTabProperties
	 * @param params
	 * @param filter
	 * @return PortletTimeCrossTabData
	 * @throws CxfException 
	 */
	public PortletTimeCrossTabData getStatForTimeCrossTab(PortletTimeCrossTabInfo crossTabProperties,Map<String, String> params,List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[getStatForTimeCrossTab]");
			
		// As in getStatAsMap, the counted object named by the cross-tab settings picks the table.
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(crossTabProperties.getCountObjectName()));
			
		return getDynamicBusiness(tableDescId,params).getStatForTimeCrossTab(crossTabProperties, filter);
	}
	
	/**
	 * Gets the number of records with the given filter.
	 * 
	 * @param crossTabProperties
	 * @param params
	 * @param linesfilter
	 * @param filter
	 * @return PortletCrossTabData
	 * @throws CxfException 
	 */
	public PortletCrossTabData getStatForCrossTab(PortletCrossTabInfo crossTabProperties,Map<String, String> params,List<CxfCriteriaInfo> linesfilter,List<CxfCriteriaInfo> filter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[getStatForCrossTab]");
			
		Integer tableDescId=Integer.parseInt(CxfCustomTableUtils.getTableId(crossTabProperties.getCountObjectName()));
			
		// Both filter lists go through unchanged: linesfilter alongside the general filter.
		return getDynamicBusiness(tableDescId,params).getStatForCrossTab(crossTabProperties, linesfilter, filter);
	}
	
	/**
	 * Execute alert generator for list of objects.
	 * 
	 * @param objectName		: object name 
	 * @param alertGeneratorId	: id of the alert generator
	 * @param listIds			: list of selected ids
	 * @throws CxfException
	 */
	public void executeAlertGenerator(String objectName , Integer alertGeneratorId , List<Integer> listIds)throws CxfException{
		if(logger.isDebugEnabled()) {
			logger.debug("[executeAlertGenerator]");
		}
		Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
		DynamicTableBusiness object = getDynamicBusiness(tableDescId);
		// The business built for the object is given to the alert generator service from
		// CxfBusinessFacade, which is bound to the current session and runs on the listed ids.
		CxfBusinessFacade.getCxsAlertGeneratorBusiness(getSession()).executeAlertGenerator(alertGeneratorId, object , listIds);
	} 
	
	/**
	 * Create objects for a list based on local field.
	 * 
	 * @param foreignFieldName
	 * @param initialValues
	 * @param foreignFilter
	 * @param params
	 * @return Map<String, Integer>
	 * @throws CxfException 
	 */
	@Override
	public Map<String, Integer> createLOT(String foreignFieldName,DynamicTableInfo initialValues,List<CxfCriteriaInfo> foreignFilter,Map<String, String> params) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[createLOT]");
			
		// Returns null without a tableId. Params are copied so the business sees request settings
		// while creating one record per foreign match.
		if(params.get("tableId")==null)
			return null;
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
			
		return getDynamicBusiness(tableDescId,params).createLOT(foreignFieldName,initialValues, foreignFilter);
	} 
	
	/**
	 * Remove objects for LOT.
	 * 
	 * @param params
	 * @param foreignFilter
	 * @throws CxfException 
	 */
	public void removeLOT(Map<String, String> params,List<CxfCriteriaInfo> foreignFilter) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[removeLOT]");
			
		// No tableId check here, so a missing value throws NumberFormatException from parseInt.
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
	
		getDynamicBusiness(tableDescId,params).removeLOT(foreignFilter);
	}
	
	/**
	 * Create objects for a list based on local field.
	 * 
	 * @param foreignFieldName
	 * @param initialValues
	 * @param foreignFilter
	 * @param params
	 * @return List<DynamicTableInfo>
	 * @throws CxfException 
	 */
	@Override
	public List<DynamicTableInfo> createLOTForClient(String foreignFieldName,DynamicTableInfo initialValues,List<CxfCriteriaInfo> foreignFilter,Map<String, String> params) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[createLOTForClient]");
			
		if(params.get("tableId")==null)
			return null;
		Integer tableDescId=Integer.parseInt(params.get("tableId"));
			
		// Same table resolution and null rule as createLOT, but the business returns the created
		// records for the client instead of a map of counts.
		return getDynamicBusiness(tableDescId,params).createLOTForClient(foreignFieldName,initialValues, foreignFilter);
	} 
	
}
