/*
 * Generic service for types that travel to the client as info objects themselves, with no DTO
 * layer. Create, delete and update requests are first checked against the user's profile rights
 * for objectName and are refused with a translated CxfException. Work is then delegated to the
 * business object from the inherited getBusiness overloads. Objects sent back are trimmed in place
 * through doConvertForDetail or doConvertForList. The concrete services below only override
 * getBusiness() to choose the business object.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcList;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuChangedFieldsInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CxfBaseServletInfo<CXInfo> extends CxfBaseServletCommon<CXInfo> {
	private static Logger logger = Logger.getLogger(CxfBaseServletInfo.class);

	


	
	// A logon ID of "admin", compared case-insensitively, skips the canCreate check; no other
	// rights check in this class has that exception. After add, the object is reloaded with
	// find(data, true) and trimmed for detail.
	public CXInfo add(CXInfo data,Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
		if (!("admin".equalsIgnoreCase(getProfil().getLogonID())) && !getProfil().canCreate(this.objectName)) {
			throw new CxfException(getTraduct().getString("all.canNotCreate", this.objectName));
		}
		
		CxfBaseDAO<CXInfo> business = getBusiness(params, conversationStatus);
		
		business.add(data);

		return doConvertForDetail(business.find(data, true));
	}

	
	
	
	// No rights check here; the initial values from the business layer are trimmed to detail form
	// before they are returned.
	public CXInfo getInitValues(CXInfo initFrom, Boolean duplicate, Map<String, String> params) throws CxfException {
		return doConvertForDetail(getBusiness(params).getInitValues(initFrom, duplicate));
	}
	
	
	




	public void duplicate(CXInfo initFrom, Integer number, Map<String, String> nextDuplicateValues) throws CxfException {
		getBusiness().duplicate(initFrom, number, nextDuplicateValues);
	}

	// Requires the canDelete right for objectName before the business remove runs.
	public void remove(CXInfo data, Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
		if (!getProfil().canDelete(this.objectName)) {
			throw new CxfException(getTraduct().getString("all.canNotDelete", this.objectName));
		}
		
		getBusiness(params, conversationStatus).remove(data);
	}

	// Requires canUpdate. Business objects that are not CxfBaseBusiness reload through find
	// without first closing a JPA context.
	public CXInfo update(CXInfo data, Map<String, String> params, CxfConversationStatus conversationStatus, List<String> changedFields) throws CxfException {
		if (!getProfil().canUpdate(this.objectName)) {
			throw new CxfException(getTraduct().getString("all.canNotUpdate", this.objectName));
		}
		
		
		CxfBaseDAO<CXInfo> business = getBusiness(params, conversationStatus);
		business.update(data, changedFields);
		
		// Close the business JPA context before reloading the object
		if (business instanceof CxfBaseBusiness) {
			((CxfBaseBusiness) business).getJPA().close();
		}
		
		return doConvertForDetail(business.find(data, true));
	}

	// Checks the profile right first; the business-level canUpdate only runs when the profile
	// allows updates.
	public void canUpdate(CXInfo objInfo, Map<String, String> params) throws CxfException {
		if (!getProfil().canUpdate(this.objectName)) {
			throw new CxfException(getTraduct().getString("all.canNotUpdate", this.objectName));
		}

		getBusiness(params).canUpdate(objInfo);
	}
	
	// A bulk update needs the same canUpdate right as a single update; the selected IDs and
	// changed fields go to the business layer as received.
	public void updateLOT(List<String> selIDs, CXInfo valuesInfo, List<String> changedFields) throws CxfException {
		if (!getProfil().canUpdate(this.objectName)) {
			throw new CxfException(getTraduct().getString("all.canNotUpdate", this.objectName));
		}
		getBusiness().updateLOT(selIDs, valuesInfo, changedFields);
	}


	// The objectName argument is not used for the rights check; no right is checked, and the
	// result is trimmed to detail form.
	public CXInfo getInitValuesForUpdateLOT(String objectName, List<String> selIDs) throws CxfException {
		return doConvertForDetail(getBusiness().getInitValuesForUpdateLOT(selIDs));
	}
	
	// Unlike add and update, the reload after importData passes false as find's second argument.
	public CXInfo importData(CXInfo data) throws CxfException {
		CxfBaseDAO<CXInfo> business  = getBusiness();
		business.importData(data, null);
		return doConvertForDetail(business.find(data, false));
	}

	public CxuImportResultInfo importFile(String tempFileName, CxsImportInfo importInfo, CXInfo initialValues) throws CxfException {
		return getBusiness().importFile(tempFileName, importInfo, initialValues);
	}

	// Duplicates are trimmed to list form; a null business result gives an empty list with
	// totalRows 0.
	public List<CXInfo> detectDuplicates(List<CxfCriteriaInfo> filter, List<String> changedFields, List<String> ignoreIDs) throws CxfException {
		List<CXInfo> out = getBusiness().detectDuplicates(filter, changedFields, ignoreIDs);
		
		CxfGenericGwtRpcList<CXInfo> outList = new CxfGenericGwtRpcList<CXInfo>();
		
		if (out != null) {
			int start = 0;
			int end = out.size();
			for (int i = start; i < end; i++) {
				outList.add(doConvertForList(out.get(i)));
			}
		}
		
		outList.setTotalRows((out == null) ? 0 : out.size());

		if (logger.isDebugEnabled()) logger.debug(new StringBuilder("[detectDuplicates] end totalrows=").append(outList.getTotalRows()).toString());
		
		return outList;
	}
	
	public void fusion(List<String> fusionIDs, CXInfo newInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[fusion]");
		getBusiness().fusion(fusionIDs, newInfo);
	}

	// Trims the object in place and returns the same instance, so callers may ignore the return
	// value, as calculFieldsOnServer does. Objects that do not implement IClearDetails pass
	// through unchanged.
	protected CXInfo doConvertForDetail(CXInfo objInfo) throws CxfException {
		if (objInfo instanceof IClearDetails) {
			((IClearDetails) objInfo).clearForDetail();
		}
		return objInfo;
	}

	// List counterpart of doConvertForDetail; it calls clearForList in place on IClearDetails
	// objects.
	protected CXInfo doConvertForList(CXInfo objInfo) throws CxfException {
		if (objInfo instanceof IClearDetails) {
			((IClearDetails) objInfo).clearForList();
		}
		return objInfo;
	}

	// Final, so every subclass pages the same way. Unlike the DTO version, the window keys are
	// always written, and a null params is replaced with a new HashMap first. fetchDetail is
	// computed before that replacement, so a null params always gives list form. With startRow 10,
	// endRow 30 and 25 rows, rows 10 to 24 are trimmed and returned and totalRows is 25.
	public final List<CXInfo> fetch(Integer startRow, Integer endRow, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[fetch]");
		try {
			boolean fetchDetail = (params != null) && params.containsKey("cx.req.detail");
			if (params == null) params = new HashMap<String, String>();
			
			params.put(new StringBuilder(String.valueOf(this.objectName)).append(".startRow").toString(), (startRow == null) ? null : startRow.toString());
			params.put(new StringBuilder(String.valueOf(this.objectName)).append(".endRow").toString(), (endRow == null) ? null : endRow.toString());

			List<CXInfo> out = doFetch(params, filter);
			
			CxfGenericGwtRpcList<CXInfo> outList = new CxfGenericGwtRpcList<CXInfo>();
			
			if (out != null) {
				int start = (startRow == null) ? 0 : startRow;
				int end = (endRow == null) ? out.size() : endRow;
				if (end > out.size()) end = out.size();
				
				for (int i = start; i < end; i++) {
					if (fetchDetail) {
						outList.add(doConvertForDetail(out.get(i)));
					}
					else {
						outList.add(doConvertForList(out.get(i)));
					}
				}
				
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("[fetch] return from ").append(start).append(" to ").append(end).toString());
			}
	
			outList.setTotalRows((out == null) ? 0 : out.size());
			
			if (logger.isDebugEnabled()) logger.debug(new StringBuilder("[fetch] end totalrows=").append(outList.getTotalRows()).toString());
			
			return outList;
		}
		catch (Exception ex) {
			// A CxfException passes through as it is. Any other exception becomes a CxfException
			// carrying its cause's message if there is a cause, or else its own message.
			throw ((ex instanceof CxfException) ? (CxfException) ex : new CxfException((ex.getCause() != null) ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}

	// Forwards to the inherited common report helper with the info object as given.
	public Map<String, String> getReportParameters(String objectName, String reportFileName, CXInfo objValues) throws CxfException {
		return commonGetReportParameters(objectName, reportFileName, objValues);
	}

	public Map<String, String> getNextDuplicateValues(CXInfo intFrom) throws CxfException {
		return getBusiness().getNextDuplicateValues(intFrom);
	}

	

	// Returns the business layer's own CxuChangedFieldsInfo after trimming its object to detail
	// form in place.
	public CxuChangedFieldsInfo<CXInfo> calculFieldsOnServer(CXInfo objInfo, String action) throws CxfException {
		CxuChangedFieldsInfo<CXInfo> changedFields = getBusiness().calculFieldsOnServer(objInfo, action);

		doConvertForDetail(changedFields.getObjInfo());
		
		return changedFields;
	}

	// Delegates directly, with no rights check or trimming.
	public Map<String, String> evaluateCustomFormulas(CXInfo objInfo, Map<String, String> formulas) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[evaluateCustomFormulas]");		
		return getBusiness().evaluateCustomFormulas(objInfo, formulas);
	}	
}
