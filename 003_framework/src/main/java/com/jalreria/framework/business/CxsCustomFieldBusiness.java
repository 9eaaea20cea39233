/*
 * Manages custom field records whose translations live in the i18n store under a key joining the
 * owning custom table's nomAPP and the field's nameAPP. Deleting a field clears every translation
 * under its key. Reads fill translations when details are requested, within an optional row window
 * for lists. loadTranslations fills any collection without that window. New records start with
 * their foreign object cleared.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomFieldDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Business class for the CxsCustomFieldDAO object.
 */
public class CxsCustomFieldBusiness extends CxfBaseBusiness<CxsCustomFieldInfo> implements CxsCustomFieldDAO {

	protected static Logger logger = Logger.getLogger(CxsCustomFieldBusiness.class);

	/**
	 * The function used to calculate the key for the internationalization
	 */
	public static String getKey(CxsCustomFieldInfo cdsTableFieldInfo) {
		// Example: table nomAPP "orders" and field nameAPP "total" give "orders.total". The field
		// must have a custom table, or this dereference fails.
		return cdsTableFieldInfo.getCxsCustomTable().getNomAPP() + "." + cdsTableFieldInfo.getNameAPP();
	}

	public CxsCustomFieldBusiness(CxfBusinessContext context) {
		super(context, CxsCustomFieldInfo.class);
	}

	@Override
	protected void doAfterDelete(CxsCustomFieldInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled())logger.debug("[doAfterDelete]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization");
		i18nBusiness.deleteKeyAllTranslations(getKey(objInfo));
	}

	protected void saveTranslations(CxsCustomFieldInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[saveTranslations]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization");
		// With no translations, only the key is saved, together with nameAPP; otherwise the full
		// set is written under the key.
		if(objInfo.getTranslations().size()==0) {
			i18nBusiness.saveKey(getKey(objInfo), objInfo.getNameAPP());
		} else {
			i18nBusiness.saveTranslations(getKey(objInfo), objInfo.getTranslations());
		}
	}

	/**
	 * Unlike doAfterList, this has no loadDetails check or row window, so every element gets its
	 * translations.
	 */
	public void loadTranslations(Collection<CxsCustomFieldInfo> listObjs) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[loadTranslations]");
		
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
		for(CxsCustomFieldInfo objInfo:listObjs) {
			objInfo.setTranslations(i18nBusiness.getTranslations(getKey(objInfo)));
		}
	}

	@Override
	protected void doAfterFirst(CxsCustomFieldInfo objInfo, boolean loadDetails) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterFirst]");
		if(loadDetails) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			objInfo.setTranslations(i18nBusiness.getTranslations(getKey(objInfo)));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doAfterList(Collection<CxsCustomFieldInfo> listObjs, boolean loadDetails) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doAfterList]");
		if(loadDetails) {
            // The window comes from "<objectName>.startRow" and "<objectName>.endRow", with
            // defaults 0 and the list size. Both bounds are inclusive, so startRow 0 and endRow 4
            // cover five rows.
            String strStartRow = getBusinessContext().get(objectName + ".startRow");
            String strEndRow   = getBusinessContext().get(objectName + ".endRow");
            int startRow = strStartRow==null?0:  Integer.parseInt(strStartRow);
            int endRow   = strEndRow  ==null?listObjs.size():Integer.parseInt(strEndRow);
            int currentPos=0;
        	
        	CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
			for(CxsCustomFieldInfo objInfo:listObjs) {
				if(startRow <= currentPos && currentPos<=endRow)
					objInfo.setTranslations(i18nBusiness.getTranslations(getKey(objInfo)));
				currentPos++;
			}
		}
	}

	@Override
	protected void doInitValues(CxsCustomFieldInfo newObj) throws CxfException {
		if(logger.isDebugEnabled()) logger.debug("[doInitValues]");
		// New records always start with no foreign object.
		newObj.setForeignObject(null);
	}
}
