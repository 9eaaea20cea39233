/*
 * Manages custom attribute records and keeps their translations in step, through the cached
 * "cxsInternationalization" business object and the key from getAsKey. When the business context
 * holds "req.caractFrom", that object name scopes the filter and is stamped onto new and validated
 * records. The overridden base-class hooks load translations after reads when details are
 * requested. After create or update they save translations only if the context flags it, and they
 * delete the old key's translations on a rename and all of them on delete. Three lookup helpers
 * query by object name and attribute name.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomAttributeDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import java.util.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Business class for the CxsCustomAttributeDAO object.
 */
public class CxsCustomAttributeBusiness extends CxfBaseBusiness<CxsCustomAttributeInfo> implements CxsCustomAttributeDAO {

	protected static Logger logger = Logger.getLogger(CxsCustomAttributeBusiness.class);

	public CxsCustomAttributeBusiness(CxfBusinessContext context) {
		super(context, CxsCustomAttributeInfo.class);
	}

	/**
	 * Null when the context has no "req.caractFrom" entry, which turns off the object-name scoping
	 * in the filter, init and validate hooks.
	 */
	protected String getFrom() {
		return getBusinessContext().get("req.caractFrom");
	}

	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doValidateFilter]");
		// add filtering if the caracFrom is defined
		if(getFrom() != null) {
			// Adds an objectName equality so that only attributes of the context's object name
			// match.
			filter.addIndependent(CxfCriteriaInfo.createEqual("objectName", getFrom()));
		}
	}

	@Override
	protected void doInitValues(CxsCustomAttributeInfo newObj) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doInitValues]");
		// Left unchanged when no object name is in the context.
		if(getFrom() != null) {newObj.setObjectName(getFrom());}
	}

	@Override
	protected void doValidate(Object objInfo, boolean create, Map<String, String> errors) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doValidate]");
		// The hook receives a plain Object, so anything other than a CxsCustomAttributeInfo fails
		// here with a ClassCastException.
		CxsCustomAttributeInfo attInfo = (CxsCustomAttributeInfo)objInfo;
		// add the parent in if the caracFrom is defined
		if(getFrom() != null) {attInfo.setObjectName(getFrom());}
		if(CxfJavaUtils.isValeurNonVide(attInfo.getParentType()))
			attInfo.getParentId();
	}

	@Override
	protected void doAfterFirst(CxsCustomAttributeInfo objInfo, boolean loadDetails) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterFirst]");
		// Without details no i18n lookup is made, so translations stay as loaded.
		if(loadDetails) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			objInfo.setTranslations(i18nBusiness.getTranslations(objInfo.getAsKey()));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doAfterList(Collection<CxsCustomAttributeInfo> listObjs, boolean loadDetails) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterList]");
		if(loadDetails) {
            // The row window comes from "<objectName>.startRow" and "<objectName>.endRow" in the
            // context. The defaults are 0 and the list size, so with neither set every element is
            // covered.
            String strStartRow = getBusinessContext().get(objectName + ".startRow");
            String strEndRow   = getBusinessContext().get(objectName + ".endRow");
            int startRow = strStartRow==null?0:  Integer.parseInt(strStartRow);
            // Example: startRow "10" and endRow "19" give positions 10 to 19 translations; for a
            // 5-item list with no endRow, endRow is 5 and positions 0 to 4 are covered.
            int endRow   = strEndRow  ==null?listObjs.size():Integer.parseInt(strEndRow);
            int currentPos=0;
        	
        	CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			for(CxsCustomAttributeInfo objInfo:listObjs) {
				// Both bounds are inclusive, and positions outside the window keep whatever
				// translations they already had.
				if(startRow <= currentPos && currentPos<=endRow)
					objInfo.setTranslations(i18nBusiness.getTranslations(objInfo.getAsKey()));
				currentPos++;
			}
		}
	}

	@Override
	protected void doCopyTransientProperties(CxsCustomAttributeInfo srcObjInfo, CxsCustomAttributeInfo destObjInfo) {
		if(logger.isDebugEnabled()) logger.debug("[doCopyTransientProperties]");
		// Translations are fetched from the i18n store rather than the record's own fields, so
		// they are carried across explicitly.
		destObjInfo.setTranslations(srcObjInfo.getTranslations());
	}

	@Override
	protected void doAfterCreate(CxsCustomAttributeInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterCreate]");
		// Only the presence of the key "<objectName>.saveTranslations" matters, not its value;
		// without it, created records write no translations.
		if(getBusinessContext().containsKey(objectName+"."+"saveTranslations")) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			i18nBusiness.saveTranslations(objInfo.getAsKey(), objInfo.getTranslations());
		}
	}

	@Override
	protected void doBeforePrepareForUpdate(CxsCustomAttributeInfo objInfo, List<String> changedFields) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doBeforePrepareForUpdate]");
		// if name is modified we need to manage the translation keys
		if(changedFields.contains("nom")) {
			// The stored copy is reloaded past the cache so that the old key is built from the
			// persisted name before the update overwrites it.
			CxsCustomAttributeInfo oldInfo = findIgnoreCache(objInfo, false);
			// A field listed as changed may still hold the same value; Objects.equals also treats
			// two null names as equal, so nothing is deleted then.
			if(!Objects.equals(oldInfo.getNom(), objInfo.getNom())) {
				CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
				// Only the old key is cleared; translations under the new key are written by
				// doAfterUpdate when the context asks for it.
				i18nBusiness.deleteKeyAllTranslations(oldInfo.getAsKey());
			}
		}
	}

	@Override
	protected void doAfterUpdate(CxsCustomAttributeInfo objInfo, List<String> changedFields) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterUpdate]");
		// Uses the same presence test as doAfterCreate, so an update without the flag leaves
		// stored translations untouched.
		if(getBusinessContext().containsKey(objectName+"."+"saveTranslations")) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			i18nBusiness.saveTranslations(objInfo.getAsKey(), objInfo.getTranslations());
		}
	}

	@Override
	protected void doAfterDelete(CxsCustomAttributeInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled())logger.debug("[doAfterDelete]");
		// Unlike create and update, deletion clears the key's translations unconditionally.
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization");
		i18nBusiness.deleteKeyAllTranslations(objInfo.getAsKey());
	}

	public CxsCustomAttributeInfo findByName(String attribName, String objName) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[findByName]");
		
		// Both objectName and nom must match, and getFirst yields a single record.
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("objectName", objName);
		filter.and();
		filter.equal("nom", attribName);
		
		return getFirst(filter);
	}
	
	public List<CxsCustomAttributeInfo> getListFor(String objName) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[getListFor]");
		return getList(new CxfCriteriaBuilder("objectName",objName));
	}

	public Map<String, List<CxsCustomAttributeInfo>> getAsMap() throws CxfException {
		List<CxsCustomAttributeInfo> list = getList();
		// An empty result gives null instead of an empty map, so callers must check for null.
		if(list.isEmpty())
			return null;
		else {
			Map<String, List<CxsCustomAttributeInfo>> result = new HashMap<String, List<CxsCustomAttributeInfo>>();
			for(CxsCustomAttributeInfo attributeInfo:list) {
				// Groups attributes by object name, keeping list order in each group; for example
				// A("X"), B("Y"), C("X") gives {X:[A,C], Y:[B]}.
				List<CxsCustomAttributeInfo> tableList = result.get(attributeInfo.getObjectName());
				if(tableList == null) {
					tableList = new ArrayList<CxsCustomAttributeInfo>();
					result.put(attributeInfo.getObjectName(), tableList);
				}
				tableList.add(attributeInfo);
			}
			return result;
		}
	}
}
