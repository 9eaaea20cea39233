/*
 * Manages skins, the sets of custom screens that can be assigned through role configuration. A
 * customScreenId filter is rewritten into an exists subquery on the skin's custom screens. After
 * every create, update and delete, the value list of the "cxf.look.skin" default configuration is
 * refreshed from getAllSkins. getCurentSkinMap first collects the screens registered for custom
 * tables, then lets the chosen skin's own screens override them by object name.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsSkinDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.shared.info.CxsSkinInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsSkinBusiness extends CxfBaseBusiness<CxsSkinInfo> implements CxsSkinDAO {
	protected static Logger logger = Logger.getLogger(CxsSkinBusiness.class);

	public CxsSkinBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsSkinInfo.class);
	}

	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doValidateFilter]");
		// Each criterion named customScreenId, in any letter case, is replaced in place through
		// initFrom. The filter then keeps only skins whose cxsCustomScreens include that id; all
		// other criteria pass through unchanged.
		for (CxfCriteriaInfo criteriaInfo : filter.get())
			// Filtre sur un customScreen : transformé en sous-requête exists
			if ("customScreenId".equalsIgnoreCase(criteriaInfo.getFieldName())) {
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select cs from XXX.cxsCustomScreens cs where cs.id=");
				sbJPQL.append(criteriaInfo.getSQLValue());
				criteriaInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			}
	}

	@Override
	protected void doAfterCreate(CxsSkinInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterCreate]");
		// The option list is rebuilt from every stored skin, so the configuration offers exactly
		// the skins that now exist.
		CxfRoleConfigurations.getDefaultConfigurations().get("cxf.look.skin")
				.setValuesMap(getAllSkins());
	}

	@Override
	protected void doAfterUpdate(CxsSkinInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterUpdate]");
		CxfRoleConfigurations.getDefaultConfigurations().get("cxf.look.skin")
				.setValuesMap(getAllSkins());
	}

	@Override
	protected void doAfterDelete(CxsSkinInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterDelete]");
		// Retrait de ce skin des rôles qui l'utilisent
		new CxsRoleFonctionBusiness(getBusinessContext()).removeSkinForRoles(objInfo.getId());
		CxfRoleConfigurations.getDefaultConfigurations().get("cxf.look.skin")
				.setValuesMap(getAllSkins());
	}

	/**
	 * Returns a map from object name to custom screen id. A null skinId, or a skin that is not
	 * found, yields only the table defaults. Errors are logged and converted to CxfException.
	 */
	@Override
	public Map<String, Integer> getCurentSkinMap(Integer skinId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getCurentSkinMap]");
		Map<String, Integer> result = new HashMap<String, Integer>();
		try {
			// On doit d'abord construire la liste du curentSkin avec les customScreen de table
			List<CxsCustomTableInfo> list = new CxsCustomTableBusiness(getBusinessContext()).getList();
			if (!list.isEmpty()) {
				CxsCustomScreenBusiness customScreenBusiness = new CxsCustomScreenBusiness(getBusinessContext());
				for (CxsCustomTableInfo customTableInfo : list) {
					// The object name looked up is the action derived from each custom table's id.
					// Tables with no matching screen add nothing to the map.
					CxsCustomScreenInfo screenInfo = customScreenBusiness.getByObjectName(CxfSharedUtils.getAction(customTableInfo.getId()));
					if (screenInfo != null)
						result.put(screenInfo.getObjectName(), screenInfo.getId());
				}
			}
			// On cherche le skin
			CxsSkinInfo skin = (skinId == null) ? null : findById(skinId, true);
			// Found, on écrase si il y en a
			if (skin != null)
				for (CxsCustomScreenInfo customScreenInfo : skin.getCxsCustomScreens())
					result.put(customScreenInfo.getObjectName(), customScreenInfo.getId());
			return result;
		}
		catch (Exception ex) {
			logger.error("[getSkinMap] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public Map<String, LinkedHashMap<Integer, String>> getSkinCustomScreensMap() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getSkinCustomScreensMap]");
		// Groups every custom screen by object name. Each inner map runs from screen id to title,
		// in the order getList returns the screens.
		Map<String, LinkedHashMap<Integer, String>> result = new HashMap<String, LinkedHashMap<Integer, String>>();
		CxsCustomScreenBusiness cxsCustomScreenBusiness = new CxsCustomScreenBusiness(getBusinessContext());
		for (CxsCustomScreenInfo cxsCustomScreenInfo : cxsCustomScreenBusiness.getList()) {
			String objectName = cxsCustomScreenInfo.getObjectName();
			if (!result.containsKey(objectName))
				result.put(objectName, new LinkedHashMap<Integer, String>());
			result.get(objectName).put(cxsCustomScreenInfo.getId(), cxsCustomScreenInfo.getTitle());
		}
		return result;
	}

	@Override
	public LinkedHashMap<String, String> getAllSkins() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getAllSkins]");
		// Keys are skin ids as strings and values are titles, in the order getList returns them.
		// The map is empty when no skins exist.
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		for (CxsSkinInfo cxsSkinInfo : getList()) {
			result.put(cxsSkinInfo.getId().toString(), cxsSkinInfo.getTitle());
		}
		return result;
	}

}
