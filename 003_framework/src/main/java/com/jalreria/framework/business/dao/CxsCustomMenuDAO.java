/*
 * CxfBaseDAO for CxsCustomMenuInfo. Adds reading a collection of XMLMenuDesc for a user id and
 * saving a combined menu together with a user menu.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.util.Collection;

public interface CxsCustomMenuDAO extends CxfBaseDAO<CxsCustomMenuInfo> {

	public Collection<XMLMenuDesc> getMenuInfoList(String userId) throws CxfException;
	public void saveCustomMenus(final XMLMenuDesc combinedMenu, final XMLMenuDesc userMenu) throws CxfException;

}
