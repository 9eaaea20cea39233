/*
 * Serves update group records through the generic servlet base by supplying, in getBusiness, the
 * update group business the facade returns for the current session; every other operation is
 * inherited from the base class.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsUpdateGroupService;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les listes Metabase des groupes de MAJ
 */
public class CxsUpdateGroupServletImpl extends CxfBaseServletInfo<CxsUpdateGroupInfo>
		implements CxsUpdateGroupService {
	protected static Logger logger=Logger.getLogger(CxsUpdateGroupServletImpl.class);

	public CxsUpdateGroupServletImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsUpdateGroupInfo> getBusiness() {
		return CxfBusinessFacade.getCxsUpdateGroupBusiness(getSession());
	}


}
