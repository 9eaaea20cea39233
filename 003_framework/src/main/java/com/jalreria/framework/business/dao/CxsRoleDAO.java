/*
 * Extends CxfBaseDAO for CxsRoleInfo with lookup, update and get-or-create of the admin role,
 * per-role configuration and hidden-field maps keyed by String, and object rights worked out from
 * a menu.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;

import java.util.List;
import java.util.Map;

public interface CxsRoleDAO extends CxfBaseDAO<CxsRoleInfo>
{
	CxsRoleInfo getRoleAdmin() throws CxfException;

   void majRoleAdmin() throws CxfException;

	CxsRoleInfo getOrCreateRoleAdmin() throws CxfException;

	/**
	 * This and getHiddenFields share the same signature shape: both take a role id and return
	 * String-keyed CxfRoleConfigurationInfo maps.
	 */
	Map<String, CxfRoleConfigurationInfo> getConfigValues(Integer roleId) throws CxfException;

	Map<String, CxfRoleConfigurationInfo> getHiddenFields(Integer roleId) throws CxfException;

   /**
    * Takes an int menu id together with a String rights map, and returns a list of
    * CxsRoleFonctionInfo.
    */
   List<CxsRoleFonctionInfo> getObjectRightsFromMenu(int menuId, Map<String, String> roleRightsMap) throws CxfException;

}
