package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsGroupeTypeDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;

import org.apache.log4j.Logger;

/**
 * The Class CxsGroupeTypeBusiness.
 */
public class CxsGroupeTypeBusiness extends CxfBaseBusiness<CxsGroupeTypeInfo> implements CxsGroupeTypeDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsGroupeTypeBusiness.class);

	/**
	 * Instantiates a new cxs groupe type business.
	 * 
	 * @param context the business context
	 */
	public CxsGroupeTypeBusiness(CxfBusinessContext context) {
		// Only binds the generic base logic to CxsGroupeTypeInfo; no behaviour is overridden.
		super(context, CxsGroupeTypeInfo.class);
	}
}
