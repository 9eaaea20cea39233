/*
 * Persists custom table field definitions and keeps their labels in the internationalization
 * business under the key CxfCustomTableUtils.getKey builds from each field. Labels are saved from
 * the translations list, or from nameAPP when that list is empty, and deleted by key. They are
 * read back into each object by loadTranslations, and by the first and list hooks when details are
 * requested.
 */
package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.dorvedex.chronolist.business.dao.CdsTableFieldDAO;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;

import java.util.Collection;

import org.apache.log4j.Logger;

public class CdsTableFieldBusiness extends CxfBaseBusiness<CdsTableFieldInfo> implements CdsTableFieldDAO{
	/**
	 * Logger for business context.
	 */
	protected static Logger logger = Logger.getLogger(CdsTableFieldBusiness.class);

	public CdsTableFieldBusiness(CxfBusinessContext context) {
		super(context, CdsTableFieldInfo.class);
	}

	/**
	 * With no translations, nameAPP is stored as the key's single value; otherwise the whole list
	 * is saved and nameAPP is not written.
	 */
	protected void saveTranslations(CdsTableFieldInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[saveTranslations]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		if (objInfo.getTranslations().size() == 0) {
			i18nBusiness.saveKey(CxfCustomTableUtils.getKey(objInfo), objInfo.getNameAPP());
		} else {
			i18nBusiness.saveTranslations(CxfCustomTableUtils.getKey(objInfo), objInfo.getTranslations());
		}
	}

	protected void deleteTranslations(CdsTableFieldInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[deleteTranslations]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		// Clears the field's key in every language.
		i18nBusiness.deleteKeyAllTranslations(CxfCustomTableUtils.getKey(objInfo));
	}

	/**
	 * Unlike doAfterList, fills every object in the collection, with no paging window and no
	 * loadDetails check.
	 */
	public void loadTranslations(Collection<CdsTableFieldInfo> listObjs) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[loadTranslations]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		for (CdsTableFieldInfo objInfo : listObjs) {
			objInfo.setTranslations(i18nBusiness.getTranslations(CxfCustomTableUtils.getKey(objInfo)));
		}
	}

	@Override
	protected void doAfterFirst(CdsTableFieldInfo objInfo, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterFirst]");
		// Translations are fetched only when details are requested; otherwise the object keeps
		// whatever translations it already holds.
		if (loadDetails) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			objInfo.setTranslations(i18nBusiness.getTranslations(CxfCustomTableUtils.getKey(objInfo)));
		}
	}

	protected void doAfterList(Collection<CdsTableFieldInfo> listObjs, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterList]");
		if (loadDetails) {
			// Same inclusive window as the menu business: with startRow 0 and endRow 4, positions
			// 0 to 4 are filled, and missing bounds cover the whole list.
			String strStartRow = getBusinessContext().get(objectName + ".startRow");
			String strEndRow = getBusinessContext().get(objectName + ".endRow");
			int startRow = strStartRow == null ? 0 : Integer.parseInt(strStartRow);
			int endRow = strEndRow == null ? listObjs.size() : Integer.parseInt(strEndRow);
			int currentPos = 0;

			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			for (CdsTableFieldInfo objInfo : listObjs) {
				if ((startRow <= currentPos) && (currentPos <= endRow)) {
					objInfo.setTranslations(i18nBusiness.getTranslations(CxfCustomTableUtils.getKey(objInfo)));
				}
				currentPos++;
			}
		}
	}
	@Override
	protected void doInitValues(CdsTableFieldInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doInitValues]");
		// A newly initialised field starts with its foreign object cleared to null.
		newObj.setForeignObject(null);
	}

}
