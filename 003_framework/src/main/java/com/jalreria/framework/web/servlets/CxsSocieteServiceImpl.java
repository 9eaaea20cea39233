/*
 * Serves company records through the generic servlet base, backed by the company business the
 * facade returns for the current session. Two extra calls reach that business: one reads the
 * hierarchy for a set of company ids, the other saves hierarchy links given as parent and child
 * maps.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsSocieteBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsSocieteService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les listes Sociétés
 */
public class CxsSocieteServiceImpl extends CxfBaseServletInfo<CxsSocieteInfo>
implements CxsSocieteService{
	protected static Logger logger=Logger.getLogger(CxsSocieteServiceImpl.class);

	public CxsSocieteServiceImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsSocieteInfo> getBusiness() {
		return CxfBusinessFacade.getCxsSocieteBusiness(getSession());
	}

	@Override
	public Set<CxsSocieteInfo> getHierarchyForSOC(Set<String> listIdSoc) throws CxfException {

		// The cast assumes getBusiness returns a CxsSocieteBusiness; any other type throws
		// ClassCastException here.
		return ((CxsSocieteBusiness)getBusiness()).getHierarchyForSOC(listIdSoc);
	}

	@Override
	public void saveHierarchy(Map<String, String> parentMap, Map<String, String> childMap) throws CxfException {
		getBusiness().saveHierarchy(parentMap,childMap);
	}



}
