/*
 * Persists screen definitions and checks before save that each table has at most one screen of
 * type 0, and that a type 2 screen names a table which already has one. Section titles ride on the
 * object as a map and are stored in the internationalization business under keys
 * cdsScreen.<id>.<section>. The create and update hooks write them only when the context flag
 * cds.req.screen.updateSectionTitles is "true", while the delete hook always clears them.
 */
package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.dorvedex.chronolist.business.dao.CdsScreenDAO;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class CdsScreenBusiness extends CxfBaseBusiness<CdsScreenInfo> implements CdsScreenDAO{
	/**
	 * Logger for business context.
	 */
	protected static Logger logger = Logger.getLogger(CdsScreenBusiness.class);

	public CdsScreenBusiness(CxfBusinessContext context) {
		super(context, CdsScreenInfo.class);
	}

	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		CdsScreenInfo objInfo = (CdsScreenInfo) parObjInfo;
		if (logger.isDebugEnabled())
			logger.debug("[doValidate]");
		// A type 0 screen conflicts if another type 0 screen has the same table. On update the
		// row's own id is excluded, so resaving screen 3 for table 5 passes, while creating a
		// second type 0 screen for table 5 adds cdsScreen.onlyOneParamPerTable.
		if ((objInfo.getType() == 0) && (objInfo.getCdsTable() != null)) {
			Query objQuery;
			StringBuffer sbQuery;
			sbQuery = new StringBuffer();
			sbQuery.append("select obj from ");
			sbQuery.append(entityName);
			sbQuery.append(" obj where obj.type=");
			sbQuery.append(0);
			sbQuery.append(" and obj.cdsTable.id=");
			sbQuery.append(objInfo.getCdsTable().getId());
			if (!create) {
				sbQuery.append(" and ");
				sbQuery.append(" obj.id<>");
				sbQuery.append(objInfo.getId());
			}
			objQuery = doCreateQuery(sbQuery.toString());
			try {
				// Capped at one row so getSingleResult cannot fail on several matches; a returned
				// row means a conflict, and NoResultException means the check passed.
				objQuery.setMaxResults(1);
				objQuery.getSingleResult();
				addErrorKeyGeneral("cdsScreen.onlyOneParamPerTable", errors);
			} catch (NoResultException e) {
			}
		}
		// Check also that for data input type, there's a param entry table
		if (objInfo.getType() == 2) {
			// A type 2 screen without a table only gets a required-field error, since the lookup
			// below needs the table id.
			if (objInfo.getCdsTable() == null) {
				addErrorRequiredField("cdsTable", errors);
			} else {
				Query objQuery;
				StringBuffer sbQuery;
				sbQuery = new StringBuffer();
				sbQuery.append("select obj from ");
				sbQuery.append(entityName);
				sbQuery.append(" obj where obj.type=");
				sbQuery.append(0);
				sbQuery.append(" and obj.cdsTable.id=");
				sbQuery.append(objInfo.getCdsTable().getId());
				objQuery = doCreateQuery(sbQuery.toString());
				try {
					objQuery.setMaxResults(1);
					objQuery.getSingleResult();
				} catch (Exception e) {
					addErrorKeyGeneral("cdsScreen.noParamTable", objInfo.getCdsTable().getNomAPP(), errors);
				}
			}
		}
	}

	@Override
	protected void doAfterCreate(CdsScreenInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterCreate]");
		// The screen id exists only after creation, which is why the keys are written here; an
		// empty title map writes nothing.
		if ("true".equals(getBusinessContext().get("cds.req.screen.updateSectionTitles"))
				&& (!objInfo.getSectionsTitles().isEmpty())) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			for (String key : objInfo.getSectionsTitles().keySet()) {
				i18nBusiness.saveKey("cdsScreen." + objInfo.getId() + "." + key, objInfo.getSectionsTitles().get(key));
			}
		}
	}

	@Override
	protected void doAfterUpdate(CdsScreenInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterUpdate]");
		if ("true".equals(getBusinessContext().get("cds.req.screen.updateSectionTitles"))) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			// Store current keys
			List<CxsInternationalizationInfo> oldKeys = i18nBusiness.getListByKeyPrefix("cdsScreen." + objInfo.getId() + ".");
			Map<String, CxsInternationalizationInfo> oldKeysMap = new HashMap<>();
			for (CxsInternationalizationInfo cxsI18nInfo : oldKeys) {
				oldKeysMap.put(cxsI18nInfo.getKey(), cxsI18nInfo);
			}

			String keyI18n;
			// Each current title is saved and struck from the old-key map, so the map ends up
			// holding only stale keys. For example, old sections a and b with new titles for a and
			// c saves a and c and then removes b.
			for (String key : objInfo.getSectionsTitles().keySet()) {
				keyI18n = "cdsScreen." + objInfo.getId() + "." + key;
				i18nBusiness.saveKey(keyI18n, objInfo.getSectionsTitles().get(key));
				oldKeysMap.remove(keyI18n);
			}
			
			for (CxsInternationalizationInfo cxsI18nInfo : oldKeysMap.values()) {
				i18nBusiness.remove(cxsI18nInfo);
			}
		}
	}

	@Override
	protected void doCopyTransientProperties(CdsScreenInfo srcObjInfo, CdsScreenInfo destObjInfo) {
		if (logger.isDebugEnabled())
			logger.debug("[doCopyTransientProperties]");
		// Carries the title map over to the destination object; the create and update hooks read
		// it from the object they receive.
		destObjInfo.setSectionsTitles(srcObjInfo.getSectionsTitles());
	}

	@Override
	protected void doAfterDelete(CdsScreenInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterDelete]");
		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		// Removes every translation under this screen's prefix, whether or not the context flag is
		// set.
		i18nBusiness.deleteKeyPrefixAllTranslations("cdsScreen." + objInfo.getId() + ".");
	}

	/**
	 * Returns the type 0 screen of a table, the one that doValidate allows at most one of per
	 * table.
	 */
	public CdsScreenInfo getForTableId(Integer tableId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getForTableId]");
		CxfCriteriaBuilder criteriaBuilder = new CxfCriteriaBuilder();
		criteriaBuilder.equal("cdsTable.id", tableId);
		criteriaBuilder.and();
		criteriaBuilder.equal("type", 0);
		return getFirst(criteriaBuilder);
	}
}
