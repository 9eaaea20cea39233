package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCountryDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCountryInfo;

import org.apache.log4j.Logger;

/**
 * Gestion des pays
 */
public class CxsCountryBusiness extends CxfBaseBusiness<CxsCountryInfo> implements CxsCountryDAO {
	protected static Logger logger = Logger.getLogger(CxsCountryBusiness.class);

	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsCountryBusiness(CxfBusinessContext context) {
		super(context, CxsCountryInfo.class);
	}

	/**
	 * Récupérer le pays par défaut
	 * @return le pays par défaut
	 * @exception CxfException
	 */
	public CxsCountryInfo getDefault() throws CxfException {
		// The default is whatever row comes first with no ordering and no criteria, or null if the
		// table is empty.
		return getFirst(null, null);
	}	
}
