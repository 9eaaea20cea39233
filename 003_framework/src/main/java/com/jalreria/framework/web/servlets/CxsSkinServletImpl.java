/*
 * Serves skin records through the generic servlet base by giving it a skin business bound to the
 * current session, and adds one call that returns the skin custom screens map.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsSkinService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSkinInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les listes Skin
 */
public class CxsSkinServletImpl extends CxfBaseServletInfo<CxsSkinInfo>
		implements CxsSkinService {

	protected static Logger logger=Logger.getLogger(CxsSkinServletImpl.class);
	
	public CxsSkinServletImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsSkinInfo> getBusiness() {
		return CxfBusinessFacade.getCxsSkinBusiness(getSession());
	}

	@Override
	public Map<String, LinkedHashMap<Integer, String>> getSkinCustomScreensMap() throws CxfException {
		// Asks the facade directly instead of calling getBusiness, and returns the business
		// layer's map as is; the inner LinkedHashMap keeps the order its entries were added in.
		return CxfBusinessFacade.getCxsSkinBusiness(getSession()).getSkinCustomScreensMap();
	}

}
