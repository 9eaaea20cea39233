/*
 * Business access for CxsRegionInfo records, through CxfBaseBusiness bound to that entity class.
 * It declares only a logger and a constructor that forwards the context and the class.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRegionDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsRegionInfo;

import org.apache.log4j.Logger;

public class CxsRegionBusiness extends CxfBaseBusiness<CxsRegionInfo> implements CxsRegionDAO {
	protected static Logger logger= Logger.getLogger(CxsRegionBusiness.class);

	/**
	 * Load CxsRegionInfo object business context
	 * @see CxfBusinessContext
	 */
	public CxsRegionBusiness(CxfBusinessContext context) {
		super(context,CxsRegionInfo.class);
	}

}
