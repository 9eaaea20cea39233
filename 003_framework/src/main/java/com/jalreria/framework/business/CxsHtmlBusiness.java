/*
 * Business service for CxsHtmlInfo records. The constructor only binds CxfBaseBusiness to the
 * CxsHtmlInfo entity class, so all its behavior is inherited.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsHtmlDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsHtmlInfo;

import org.apache.log4j.Logger;

public class CxsHtmlBusiness extends CxfBaseBusiness<CxsHtmlInfo> implements CxsHtmlDAO {
	protected static Logger logger = Logger.getLogger(CxsHtmlBusiness.class);
	
	public CxsHtmlBusiness(CxfBusinessContext context) {
		super(context, CxsHtmlInfo.class);
	}

}
