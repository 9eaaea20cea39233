/*
 * Binds the generic info-based service to CxsAdresseInfo. For every operation inherited from
 * CxfBaseServletInfo, getBusiness() fetches the business object from
 * CxfBusinessFacade.getAdresseBusiness for the current session.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsAdresseService;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsAdresseServiceImpl extends CxfBaseServletInfo<CxsAdresseInfo> implements CxsAdresseService {
	protected static Logger logger = Logger.getLogger(CxsAdresseServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsAdresseInfo> getBusiness() {
		return CxfBusinessFacade.getAdresseBusiness(getSession());
	}
}
