/*
 * Serves update group detail records through the generic servlet base; its only own logic is
 * getBusiness, which asks the facade for the detail business bound to the current session so the
 * base can run its operations against it.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsUpdateGroupDetailService;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les listes Metabase Detail des groupes de MAJ
 */
public class CxsUpdateGroupDetailServletImpl extends CxfBaseServletInfo<CxsUpdateGroupDetailInfo>
		implements CxsUpdateGroupDetailService {
	protected static Logger logger=Logger.getLogger(CxsUpdateGroupDetailServletImpl.class);

	public CxsUpdateGroupDetailServletImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsUpdateGroupDetailInfo> getBusiness() {
		return CxfBusinessFacade.getCxsUpdateGroupDetailBusiness(getSession());
	}

}
