/*
 * Business service for CxsImportInfo records. It adds no methods: the constructor ties
 * CxfBaseBusiness to the CxsImportInfo entity class, and all operations come from the base class.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsImportDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsImportInfo;

import org.apache.log4j.Logger;

public class CxsImportBusiness extends CxfBaseBusiness<CxsImportInfo> implements CxsImportDAO {
	protected static Logger logger = Logger.getLogger(CxsImportBusiness.class);
	
	public CxsImportBusiness(CxfBusinessContext context) {
		super(context, CxsImportInfo.class);
	}
	
}
