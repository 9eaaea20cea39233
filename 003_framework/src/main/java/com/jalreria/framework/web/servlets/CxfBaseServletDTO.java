/*
 * Adapts the generic server operations to a client-side DTO type. Each call turns incoming DTOs
 * into info objects with toObjInfo and hands them to the business object from the inherited
 * getBusiness overloads. Results come back through toObjDTO, convertForList or convertForDetail,
 * which subclasses supply. fetch and detectDuplicates return a CxfGenericGwtRpcList whose
 * total-row count is the full result size, even when only a window of rows is converted.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcList;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuChangedFieldsInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class CxfBaseServletDTO<CXDTO, CXInfo> extends CxfBaseServletCommon<CXInfo> {
	private static Logger logger = Logger.getLogger(CxfBaseServletDTO.class);


	public CxfBaseServletDTO(Class<CXDTO> dtoClass, Class<CXInfo> infoClass) {
		super();
	}

	/**
	 * Inbound and outbound conversions. toObjDTO is used for objects returned by add, update,
	 * importData, getInitValuesForUpdateLOT and calculFieldsOnServer; list and detail results go
	 * through convertForList and convertForDetail instead.
	 */
	protected abstract CXInfo toObjInfo(CXDTO objDTO);
	protected abstract CXDTO toObjDTO(CXInfo objInfo);

	
	/**
	 * Converts back the same info instance that was passed to add rather than a reloaded copy, so
	 * the DTO shows whatever add left on that instance.
	 */
	public CXDTO add(CXDTO data, Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
		CXInfo objInfo = toObjInfo(data);
		getBusiness(params, conversationStatus).add(objInfo);
		return toObjDTO(objInfo);
	}
	
	/**
	 * The result goes through convertForDetail, not toObjDTO, so it gets the detail form used by
	 * fetch in detail mode.
	 */
	public CXDTO getInitValues(CXDTO initFrom, Boolean duplicate, Map<String, String> params) throws CxfException {
		CXInfo initInfo = toObjInfo(initFrom);
		CXInfo objInfo = getBusiness(params).getInitValues(initInfo, duplicate);
		return convertForDetail(objInfo);
	}
	
	public void duplicate(CXDTO initFrom, Integer number, Map<String, String> nextDuplicateValues) throws CxfException {
		CXInfo initInfo = toObjInfo(initFrom);
		getBusiness().duplicate(initInfo, number, nextDuplicateValues);
	}

	public void remove(CXDTO data, Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
		CXInfo objInfo = toObjInfo(data);
		getBusiness(params, conversationStatus).remove(objInfo);
	}
	
	/**
	 * The same business instance performs the update and then the reload with find(objInfo, true),
	 * so the returned DTO reflects what find returns after the update, not the client's input.
	 */
	public CXDTO update(CXDTO data, Map<String, String> params, CxfConversationStatus conversationStatus, List<String> changedFields) throws CxfException {
		CXInfo objInfo = toObjInfo(data);
		CxfBaseDAO<CXInfo> business = getBusiness(params, conversationStatus);
		business.update(objInfo, changedFields);
		objInfo = business.find(objInfo, true);
		return toObjDTO(objInfo);
	}
	
	public void canUpdate(CXDTO objDTO, Map<String, String> params) throws CxfException {
		CXInfo objInfo = toObjInfo(objDTO);
		getBusiness(params).canUpdate(objInfo);
	}

	public CXDTO getInitValuesForUpdateLOT(String objectName, List<String> selIDs) throws CxfException {
		CXInfo objInfo = getBusiness().getInitValuesForUpdateLOT(selIDs);
		return toObjDTO(objInfo);
	}
	
	public void updateLOT(List<String> selIDs, CXDTO valuesInfo, List<String> changedFields) throws CxfException {
		CXInfo objInfo = toObjInfo(valuesInfo);
		getBusiness().updateLOT(selIDs, objInfo, changedFields);
	}

	/**
	 * Passes null as the second importData argument and returns the converted input instance
	 * without reloading it.
	 */
	public CXDTO importData(CXDTO data) throws CxfException {
		CXInfo objInfo = toObjInfo(data);
		getBusiness().importData(objInfo, null);
		return toObjDTO(objInfo);
	}
	
	public CxuImportResultInfo importFile(String tempFileName, CxsImportInfo importInfo, CXDTO initialValues) throws CxfException {
		CXInfo initialValuesInfo = toObjInfo(initialValues);
		return getBusiness().importFile(tempFileName, importInfo, initialValuesInfo);
	}

	/**
	 * Every duplicate is converted with convertForList; a null business result gives an empty list
	 * with totalRows 0.
	 */
	public List<CXDTO> detectDuplicates(List<CxfCriteriaInfo> filter, List<String> changedFields, List<String> ignoreIDs) throws CxfException {
		List<CXInfo> out = getBusiness().detectDuplicates(filter, changedFields, ignoreIDs);
		
		CxfGenericGwtRpcList<CXDTO> outList = new CxfGenericGwtRpcList<CXDTO>();
		
		if (out != null) {
			int start = 0;
			int end = out.size();
			for (int i = start; i < end; i++) {
				outList.add(convertForList(out.get(i)));
			}
		}
		
		outList.setTotalRows((out == null) ? 0 : out.size());
		
		logger.debug(new StringBuilder("[detectDuplicates] end totalrows=").append(outList.getTotalRows()).toString());		
		return outList;
	}
	
	public void fusion(List<String> fusionIDs, CXDTO newDTO) throws CxfException {
		logger.info("[fusion]");
		CXInfo newInfo = toObjInfo(newDTO);
		getBusiness().fusion(fusionIDs, newInfo);
	}

	protected abstract CXDTO convertForList(CXInfo objInfo) throws CxfException;

	protected abstract CXDTO convertForDetail(CXInfo objInfo) throws CxfException;

	/**
	 * When params contains the key "cx.req.detail", the requested window is written into that same
	 * caller map as "<objectName>.startRow" and "<objectName>.endRow" before doFetch, and rows are
	 * converted in detail form. Otherwise params is left untouched and rows use the list form. The
	 * window is applied again in memory on whatever doFetch returns.
	 */
	public List<CXDTO> fetch(Integer startRow, Integer endRow, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		logger.debug("[fetch]");
			
		boolean fetchDetail = params != null && params.containsKey("cx.req.detail");
		
		if (fetchDetail) {
			params.put(new StringBuilder(String.valueOf(objectName)).append(".startRow").toString(), (startRow == null) ? null : startRow.toString());
			params.put(new StringBuilder(String.valueOf(objectName)).append(".endRow").toString(), (endRow == null) ? null : endRow.toString());
		}

		List<CXInfo> out = doFetch(params, filter);
		
		CxfGenericGwtRpcList<CXDTO> outList = new CxfGenericGwtRpcList<CXDTO>();
		
		if (out != null) {
			// The end index is clamped to the result size, and a start past the end converts
			// nothing. For example, startRow 10, endRow 30 and 25 rows convert rows 10 to 24.
			int start = (startRow == null) ? 0 : startRow;
			int end = (endRow == null) ? out.size() : endRow;
			if (end > out.size()) end = out.size();
			
			for (int i = start; i < end; i++) {
				if (fetchDetail) {
					outList.add(convertForDetail(out.get(i)));
				}
				else {
					outList.add(convertForList(out.get(i)));
				}
			}	
		}

		// totalRows is the size of the whole result (25 in the example above), not the number of
		// rows converted, so the client can page through the rest.
		outList.setTotalRows((out == null) ? 0 : out.size());
		
		return outList;
	}
	
	/**
	 * Forwards the DTO unchanged to the inherited common report helper; no conversion to an info
	 * object happens here.
	 */
	public Map<String, String> getReportParameters(String objectName, String reportFileName, CXDTO objValues) throws CxfException {
		return commonGetReportParameters(objectName, reportFileName, objValues);
	}
	
	public Map<String, String> getNextDuplicateValues(CXDTO initFrom) throws CxfException {
		CXInfo initInfo = toObjInfo(initFrom);
		return getBusiness().getNextDuplicateValues(initInfo);
	}
	
	/**
	 * Rebuilds the business result for the DTO type: the changed property names are copied as they
	 * are, and only the object is converted with toObjDTO.
	 */
	public CxuChangedFieldsInfo<CXDTO> calculFieldsOnServer(CXDTO objDTO, String action) throws CxfException {
		CXInfo objInfo = toObjInfo(objDTO);
		CxuChangedFieldsInfo<CXInfo> changedFields = getBusiness().calculFieldsOnServer(objInfo, action);

		CxuChangedFieldsInfo<CXDTO> result = new CxuChangedFieldsInfo<CXDTO>();
		result.addAll(changedFields.getChangedProperties());
		result.setObjInfo(toObjDTO(changedFields.getObjInfo()));
		
		return result;
	}
	
	public Map<String, String> evaluateCustomFormulas(CXDTO objDTO, Map<String, String> formulas) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[evaluateCustomFormulas]");		
		CXInfo objInfo = toObjInfo(objDTO);
		return getBusiness().evaluateCustomFormulas(objInfo, formulas);
	}

	
	
}
