/*
 * Binds the generic CxfBaseBusiness operations to CxsSiteInfo through its constructor, adding no
 * hooks or queries of its own for sites.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsSiteDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsSiteInfo;

import org.apache.log4j.Logger;

public class CxsSiteBusiness extends CxfBaseBusiness<CxsSiteInfo> implements CxsSiteDAO {
	protected static Logger logger = Logger.getLogger(CxsSiteBusiness.class);

	public CxsSiteBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsSiteInfo.class);
	}
}
