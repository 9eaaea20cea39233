/*
 * Business access for CxsProfilUniversInfo records, through CxfBaseBusiness bound to that entity
 * class. It adds nothing beyond a logger and a constructor that passes on the business context and
 * the class.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsProfilUniversDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;

import org.apache.log4j.Logger;

public class CxsProfilUniversBusiness extends CxfBaseBusiness<CxsProfilUniversInfo> implements CxsProfilUniversDAO {
	protected static Logger logger= Logger.getLogger(CxsProfilUniversBusiness.class);

	/**
	 * Load CxsProfilUniversInfo object business context
	 * @see CxfBusinessContext
	 */
	public CxsProfilUniversBusiness(CxfBusinessContext context) {
		super(context,CxsProfilUniversInfo.class);
	}

}
