package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsFonctionUtiDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;

import org.apache.log4j.Logger;

/**
 * Binds the generic base logic to CxsFonctionUtiInfo with no overridden behaviour.
 */
public class CxsFonctionUtiBusiness extends CxfBaseBusiness<CxsFonctionUtiInfo> implements CxsFonctionUtiDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsFonctionUtiBusiness.class);

	/**
	 * Instantiates a new cxs fonction uti business.
	 * 
	 * @param context the business context
	 */
	public CxsFonctionUtiBusiness(CxfBusinessContext context) {
		super(context, CxsFonctionUtiInfo.class);
	}
}
