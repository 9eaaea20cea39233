/*
 * Serves CxsCustomMenuInfo records through CxfBaseServletInfo and adds one operation that stores a
 * pair of menu descriptions. Both paths reach the same business object, looked up by session
 * through CxfBusinessFacade.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomMenuService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomMenuServletImpl extends CxfBaseServletInfo<CxsCustomMenuInfo>
                                    implements CxsCustomMenuService {

    // Logger
    protected static Logger logger = Logger.getLogger(CxsCustomMenuServletImpl.class);


    /**
     * Looks up the business object with the current session on each call. No field caches it.
     */
    @Override
    protected CxfBaseDAO<CxsCustomMenuInfo> getBusiness() {
        return CxfBusinessFacade.getCxsCustomMenuBusiness(getSession());
    }

	/**
	 * Hands the menu description and the navigation description to the business object in a single
	 * call. The debug message is written only when debug logging is enabled.
	 */
	@Override
	public void saveCustomMenus(XMLMenuDesc menus, XMLMenuDesc navigation) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[saveMenus]");
		CxfBusinessFacade.getCxsCustomMenuBusiness(getSession()).saveCustomMenus(menus, navigation);
	}

}
