package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsBatimentTypeDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;

import org.apache.log4j.Logger;

/**
Gestion des batiments types
 */
public class CxsBatimentTypeBusiness extends CxfBaseBusiness<CxsBatimentTypeInfo> implements CxsBatimentTypeDAO {
	/**
	 * No specific rules; all behaviour comes from the base business class.
	 */
	protected static Logger logger = Logger.getLogger(CxsBatimentTypeBusiness.class);

	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsBatimentTypeBusiness(CxfBusinessContext context) {
		super(context, CxsBatimentTypeInfo.class);
	}

}
