/*
 * Business access for CxsProfilUpdateGroupInfo records, through CxfBaseBusiness bound to that
 * entity class. It declares only a logger and a constructor that hands the business context and
 * the class to the base.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsProfilUpdateGroupDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsProfilUpdateGroupInfo;

import org.apache.log4j.Logger;

public class CxsProfilUpdateGroupBusiness extends CxfBaseBusiness<CxsProfilUpdateGroupInfo> implements CxsProfilUpdateGroupDAO {
	protected static Logger logger= Logger.getLogger(CxsProfilUpdateGroupBusiness.class);

	/**
	 * Load CxsProfilUpdateGroupInfo object business context
	 * @see CxfBusinessContext
	 */
	public CxsProfilUpdateGroupBusiness(CxfBusinessContext context) {
		super(context,CxsProfilUpdateGroupInfo.class);
	}

}
