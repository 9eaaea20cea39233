/*
 * Serves state records through the generic servlet base, backed by the business the facade returns
 * from getDepartementBusiness for the current session, and adds a lookup by postal code and
 * country.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsStateService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsStateInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.Map;

import org.apache.log4j.Logger;

public class CxsStateServiceImpl extends CxfBaseServletInfo<CxsStateInfo>
		implements CxsStateService {
	
	protected static Logger logger=Logger.getLogger(CxsStateServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsStateInfo> getBusiness() {
		return CxfBusinessFacade.getDepartementBusiness(getSession());
	}

	@Override
	public Map<String, String> getForCPAndCountry(String codePostal,String idCountry) throws CxfException {
		// Delegates straight to that business and returns its map unchanged.
		return CxfBusinessFacade.getDepartementBusiness(getSession()).getForCPAndCountry(codePostal, idCountry);
	}


}
