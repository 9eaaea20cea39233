/*
 * Binds the generic info-based service to CxsAgenceInfo. Each inherited operation gets its
 * business object from CxfBusinessFacade.getCxsAgenceBusiness using the current session.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsAgenceService;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsAgenceServiceImpl extends CxfBaseServletInfo<CxsAgenceInfo> implements CxsAgenceService {
	protected static Logger logger = Logger.getLogger(CxsAgenceServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsAgenceInfo> getBusiness() {
		return CxfBusinessFacade.getCxsAgenceBusiness(getSession());
	}
}
