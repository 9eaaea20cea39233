package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsDocumentTypeDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;

import org.apache.log4j.Logger;

/**
 * The Class CxsDocumentTypeBusiness.
 */
public class CxsDocumentTypeBusiness extends CxfBaseBusiness<CxsDocumentTypeInfo> implements CxsDocumentTypeDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsDocumentTypeBusiness.class);

	/**
	 * Instantiates a new cxs document type business.
	 * 
	 * @param context the business context
	 */
	public CxsDocumentTypeBusiness(CxfBusinessContext context) {
		// Only binds the generic base logic to CxsDocumentTypeInfo; no behaviour is overridden.
		super(context, CxsDocumentTypeInfo.class);
	}
}
