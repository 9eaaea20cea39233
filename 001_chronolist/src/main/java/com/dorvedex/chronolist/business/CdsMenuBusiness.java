/*
 * Persists menu entries and keeps each menu's display name in the internationalization business,
 * keyed by the menu id. The create, update and delete hooks write or drop that key, and the first
 * and list hooks read it back into nom. getDynamicMenu walks the menu rows from the parentless
 * ones downward through the recursive loadChildren. It builds an XMLMenuDesc tree whose title keys
 * are those menu ids.
 */
package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.menus.MenusConfig;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.dorvedex.chronolist.business.dao.CdsMenuDAO;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class CdsMenuBusiness extends CxfBaseBusiness<CdsMenuInfo> implements CdsMenuDAO{
	/**
	 * Logger for business context.
	 */
	protected static Logger logger = Logger.getLogger(CdsMenuBusiness.class);

	public CdsMenuBusiness(CxfBusinessContext context) {
		super(context, CdsMenuInfo.class);
	}

	@Override
	protected void doAfterCreate(CdsMenuInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterCreate]");

		// A menu created without a name writes no key, so a later doAfterFirst fills nom with
		// whatever the lookup returns for that menu id.
		if (objInfo.getNom() != null) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			i18nBusiness.saveKey(objInfo.getMenuId(), objInfo.getNom());
		}
	}

	@Override
	protected void doAfterUpdate(CdsMenuInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterUpdate]");

		// Only a change to nom rewrites the key; updates that touch other fields leave the stored
		// name as is.
		if (changedFields.contains("nom")) {
			CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
			i18nBusiness.saveKey(objInfo.getMenuId(), objInfo.getNom());
		}
	}

	@Override
	protected void doAfterFirst(CdsMenuInfo objInfo, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterFirst]");

		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		// Runs whatever loadDetails is, so every single-object read replaces nom with the value
		// stored for the menu id.
		objInfo.setNom(i18nBusiness.getKey(objInfo.getMenuId()));
	}

	protected void doAfterList(Collection<CdsMenuInfo> listObjs, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterList]");

		// Optional paging window read from the business context under this object's name. A
		// missing bound falls back to the whole list, and a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String strStartRow = getBusinessContext().get(objectName + ".startRow");
		String strEndRow = getBusinessContext().get(objectName + ".endRow");
		int startRow = strStartRow == null ? 0 : Integer.parseInt(strStartRow);
		int endRow = strEndRow == null ? listObjs.size() : Integer.parseInt(strEndRow);
		int currentPos = 0;

		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		for (CdsMenuInfo objInfo : listObjs) {
			// Both bounds are inclusive: with startRow 10 and endRow 20, positions 10 through 20
			// (eleven rows) get their name loaded, and rows outside keep the nom they came with.
			if ((startRow <= currentPos) && (currentPos <= endRow)) {
				objInfo.setNom(i18nBusiness.getKey(objInfo.getMenuId()));
			}
			currentPos++;
		}
	}

	@Override
	protected void doAfterDelete(CdsMenuInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterDelete]");

		CxsInternationalizationBusiness i18nBusiness = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");
		i18nBusiness.deleteKey(objInfo.getMenuId());
	}

	public List<CdsMenuInfo> getListFirstLevel() throws CxfException {
		// Top-level menus are the rows whose parent is null; they seed the tree in getDynamicMenu.
		return getList(CxfCriteriaInfo.createIsNull("parent"));
	}

	public List<CdsMenuInfo> getListChildren(Integer parentId) throws CxfException {
		// Direct children only, matched on the parent's database id, not on its menu id string.
		return getList(CxfCriteriaInfo.createEqual("parent.id", parentId));
	}

	/**
	 * Builds the whole tree inside one transaction. On any exception it logs, rolls back and
	 * rethrows as a CxfException, so callers get either the full tree or an error.
	 */
	public XMLMenuDesc getDynamicMenu() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getDynamicMenu]");
		XMLMenuDesc result = new XMLMenuDesc();
		result.setId("dynamicMenu");
		result.setTitleKey(CxfSharedUtils.getApplicationName());
		result.setIcon("chronoMenu");
		try {
			beginTransaction();

			// Loop on first level menu
			for (CdsMenuInfo cdsMenuInfo : getListFirstLevel()) {
				XMLMenuDesc child = new XMLMenuDesc();
				child.setId(cdsMenuInfo.getMenuId());
				child.setAction(cdsMenuInfo.getAction());
				// The title key is the menu id, the same key under which the hooks above store the
				// menu name.
				child.setTitleKey(child.getId());
				// Children are filled before the node is attached, one query per parent, so the
				// recursion goes as deep as the parent links in the table.
				loadChildren(child, cdsMenuInfo.getId());
				child.setIcon("chronoMenu");
				result.getSousMenus().add(child);
			}
			MenusConfig.traductMenus(result.getSousMenus(), getTraduct());
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[getDynamicMenu] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		return result;
	}

	/**
	 * Appends one XMLMenuDesc per child row of parentId and recurses into each. It opens its own
	 * begin/commit pair, and on failure it rolls back and rethrows, which the caller's catch then
	 * handles again.
	 */
	private void loadChildren(XMLMenuDesc parent, Integer parentId) throws CxfException {
		try {
			beginTransaction();

			// Loop on the child menus, recursively
			for (CdsMenuInfo cdsMenuInfo : getListChildren(parentId)) {
				XMLMenuDesc child = new XMLMenuDesc();
				child.setId(cdsMenuInfo.getMenuId());
				child.setAction(cdsMenuInfo.getAction());
				child.setTitleKey(child.getId());
				loadChildren(child, cdsMenuInfo.getId());
				child.setIcon("chronoMenu");
				parent.getSousMenus().add(child);
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[loadChildren] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Returns the translated name of the first menu whose screen is screenId, or null when no menu
	 * points at that screen.
	 */
	public String getMenuTitleForScreen(Integer screenId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getMenuTitleForScreen]");
		String title = null;
		try {
			beginTransaction();
			CdsMenuInfo menuInfo = getFirst(new CxfCriteriaInfo("screen.id", screenId));
			if (menuInfo != null) {
				title = getTraduct().getString(menuInfo.getMenuId());
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[getMenuTitleForScreen] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		return title;
	}
}
