/*
 * Binds CxfBaseBusiness to CxsCustomDBChangesInfo records through its constructor and adds no
 * hooks or queries of its own, so every behaviour comes from the base class.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomDBChangesDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;

import org.apache.log4j.Logger;

/**
 * Business class for the CxsCustomDBChangesDAO object.
 */
public class CxsCustomDBChangesBusiness extends CxfBaseBusiness<CxsCustomDBChangesInfo> implements CxsCustomDBChangesDAO {

	protected static Logger logger = Logger.getLogger(CxsCustomDBChangesBusiness.class);

	public CxsCustomDBChangesBusiness(CxfBusinessContext context) {
		super(context, CxsCustomDBChangesInfo.class);
	}
}
