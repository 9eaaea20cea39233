package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRegleDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;

import org.apache.log4j.Logger;

public class CxsRegleDetailBusiness extends CxfBaseBusiness<CxsRegleDetailInfo> implements CxsRegleDetailDAO {

	/** Logger */
	protected static Logger logger = Logger.getLogger(CxsRegleDetailBusiness.class);
	
	public CxsRegleDetailBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsRegleDetailInfo.class);
	}
}
