/*
 * Serves CdsTableFieldService by extending the generic servlet base and supplying only the
 * session's table-field business object.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.client.business.CdsTableFieldService;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.web.AppBusinessFacade;

import org.apache.log4j.Logger;

public class CdsTableFieldServiceImpl extends CxfBaseServletInfo<CdsTableFieldInfo> implements CdsTableFieldService {

	
	protected static Logger logger = Logger.getLogger(CdsTableFieldServiceImpl.class);
	
	/**
	 * Resolved through the facade with the current session each time it is needed, so nothing
	 * session-specific is stored on the servlet.
	 */
	@Override
	protected CxfBaseDAO<CdsTableFieldInfo> getBusiness() {
		return AppBusinessFacade.getCdsTableFieldBusiness(getSession());
	}



}
