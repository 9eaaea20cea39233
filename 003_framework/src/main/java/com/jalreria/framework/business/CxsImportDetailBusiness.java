/*
 * Business service for CxsImportDetailInfo records. It adds no methods of its own: the constructor
 * only passes the CxsImportDetailInfo entity class to CxfBaseBusiness, which supplies every
 * operation.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsImportDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;

import org.apache.log4j.Logger;

public class CxsImportDetailBusiness extends CxfBaseBusiness<CxsImportDetailInfo> implements CxsImportDetailDAO {
	protected static Logger logger = Logger.getLogger(CxsImportDetailBusiness.class);

	public CxsImportDetailBusiness(CxfBusinessContext context) {
		super(context, CxsImportDetailInfo.class);
	}
	
}
