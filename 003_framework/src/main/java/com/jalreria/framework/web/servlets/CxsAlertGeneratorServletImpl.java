/*
 * Binds the generic info-based service to CxsAlertGeneratorInfo. All inherited CRUD, fetch and
 * import operations run against the business object that CxfBusinessFacade returns for the current
 * session.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsAlertGeneratorService;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsAlertGeneratorServletImpl extends CxfBaseServletInfo<CxsAlertGeneratorInfo> implements CxsAlertGeneratorService {
	protected static Logger logger = Logger.getLogger(CxsAlertGeneratorServletImpl.class);

	@Override
	protected CxfBaseDAO<CxsAlertGeneratorInfo> getBusiness() {
		return CxfBusinessFacade.getCxsAlertGeneratorBusiness(getSession());
	}
}
