/*
 * Business object for CdsDBChangesInfo records that declares no behaviour of its own. The
 * constructor binds CxfBaseBusiness to that info class, and every operation comes from the base
 * class and the CdsDBChangesDAO contract.
 */
package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.dorvedex.chronolist.business.dao.CdsDBChangesDAO;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;

import org.apache.log4j.Logger;

public class CdsDBChangesBusiness extends CxfBaseBusiness<CdsDBChangesInfo> implements CdsDBChangesDAO{
	/**
	 * Logger for business context
	 */
	protected static Logger logger = Logger.getLogger(CdsDBChangesBusiness.class);

	public CdsDBChangesBusiness(CxfBusinessContext context) {
		super(context, CdsDBChangesInfo.class);
	}
}
