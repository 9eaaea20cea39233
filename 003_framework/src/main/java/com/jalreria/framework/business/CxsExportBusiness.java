/*
 * Export definitions are scoped by the business context value "req.export.for": when present,
 * lists are filtered to that objectName, new exports start with it and validation overwrites any
 * objectName with it. Duplicating an export copies each detail field through
 * CxsExportDetailBusiness.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsExportDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.shared.info.CxsExportInfo;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Class CxsExportBusiness.
 */
public class CxsExportBusiness extends CxfBaseBusiness<CxsExportInfo> implements CxsExportDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsExportBusiness.class);

	/**
	 * Instantiates a new cxs export business.
	 * 
	 * @param context the business context
	 */
	public CxsExportBusiness(CxfBusinessContext context) {
		super(context, CxsExportInfo.class);
	}

	/**
	 * {@inheritDoc} filter on objectName if passed
	 */
	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidateFilter]");
		}
		// Without the context value this override adds no condition to the filter.
		if (this.getBusinessContext().get("req.export.for") != null)
			// sent with request
			filter.addIndependent(CxfCriteriaInfo.createEqual("objectName", this.getBusinessContext().get("req.export.for")));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doInitValues(CxsExportInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doInitValues]");
		}
		if (this.getBusinessContext().get("req.export.for") != null)
			// sent with request
			newObj.setObjectName(this.getBusinessContext().get("req.export.for"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidate]");
		}
		CxsExportInfo objInfo = (CxsExportInfo) parObjInfo;
		// Runs for create and update alike and adds nothing to errors; it only forces objectName.
		if (this.getBusinessContext().get("req.export.for") != null) {
			// sent with request
			objInfo.setObjectName(this.getBusinessContext().get("req.export.for"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doDuplicateValues(CxsExportInfo fromObj, CxsExportInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doDuplicateValues]");
		}

		CxsExportDetailBusiness ligneBusiness = new CxsExportDetailBusiness(this.getBusinessContext());
		for (CxsExportDetailInfo fromLigne : fromObj.getFields()) {
			// Each source line yields a new detail from getInitValues(fromLigne, true), and the
			// copies are added in source order.
			CxsExportDetailInfo newLigneInfo = ligneBusiness.getInitValues(fromLigne, true);
			newObj.addField(newLigneInfo);
		}
	}

}
