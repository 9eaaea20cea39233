/*
 * Binds the generic info-based service to CxsAlertInfo through the session's alert business object
 * and adds a relaunch operation.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsAlertService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsAlertServiceImpl extends CxfBaseServletInfo<CxsAlertInfo> implements CxsAlertService {
	protected static Logger logger = Logger.getLogger(CxsAlertServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsAlertInfo> getBusiness() {
		return CxfBusinessFacade.getCxsAlertBusiness(getSession());
	}

	/**
	 * Passes the alert ID string unchanged to the session's alert business object; unlike the
	 * inherited update operations, no profile right is checked first.
	 */
	@Override
	public void relaunch(String alertIds) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[relaunch]");
		CxfBusinessFacade.getCxsAlertBusiness(getSession()).relaunch(alertIds);
	}
}
