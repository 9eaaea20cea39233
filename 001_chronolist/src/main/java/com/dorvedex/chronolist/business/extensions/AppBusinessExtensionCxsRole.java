package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsRole;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.dorvedex.chronolist.business.CdsMenuBusiness;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;
import java.util.Map;

/**
 * This class gives initial rights for new roles/profils/univers
 */
public class AppBusinessExtensionCxsRole implements IBusinessExtensionCxsRole {

	/**
	 * Grants the admin role rights to every menu and full rights on every dynamic table.
	 */
	public void initRoleAdmin(Map<String, String> restrictions,CxfBusinessContext businessContext) throws CxfException {
		CdsMenuBusiness menuBusiness=new CdsMenuBusiness(businessContext);
		CxfJPA jpa=menuBusiness.getJPA();
		try {
			jpa.beginTransaction();
			// we give rights for all application's menus
			XMLMenuDesc dynamicMenu=menuBusiness.getDynamicMenu();
			// Rights are added only for the sub-menus of the dynamic menu.
			CxsRoleBusiness.addAllRightsForMenus(restrictions, dynamicMenu.getSousMenus()); 
			// we give rights to access all dynamic table
			// for the 'admin', we give rights to dymanic objects are user/univers objects
			List<CdsTableInfo> dynamicTables=new CdsTableBusiness(businessContext).getList();
			for (CdsTableInfo dynamicTable:dynamicTables) {
				// Each key is "o." plus the table action, and the value "CUDV" is written for
				// every table, replacing any earlier value.
				restrictions.put("o."+CxfSharedUtils.getAction(dynamicTable),"CUDV");
			}
			jpa.commitTransaction();
		} catch(Exception ex) {
			jpa.rollbackTransaction();
			// CxfException instances are rethrown as they are; other exceptions are wrapped using
			// their cause's message when there is one.
			throw (ex instanceof CxfException)?(CxfException)ex:new CxfException((ex.getCause()!=null)?ex.getCause().getMessage():ex.getMessage());
		}
	}

	/**
	 * Intentionally empty: the portail role gets no rights by default.
	 */
	public void initRolePortail(Map<String, String> restrictions,CxfBusinessContext businessContext) throws CxfException {
		// we don't give any rights to the 'portail' role
	}

	/**
	 * This method does not give indivudal rights, but limitations for the univers
	 */
	public void initUniversPortail(Map<String, String> restrictions,CxfBusinessContext businessContext) throws CxfException {
	}

}
