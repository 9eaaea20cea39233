package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsExportDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;

import org.apache.log4j.Logger;

/**
 * The Class CxsExportDetailBusiness.
 */
public class CxsExportDetailBusiness extends CxfBaseBusiness<CxsExportDetailInfo> implements CxsExportDetailDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsExportDetailBusiness.class);

	/**
	 * Instantiates a new cxs export detail business.
	 * 
	 * @param context the business context
	 */
	public CxsExportDetailBusiness(CxfBusinessContext context) {
		// Only binds the generic base logic to CxsExportDetailInfo; no behaviour is overridden.
		super(context, CxsExportDetailInfo.class);
	}
}
