/*
 * Serves custom table records and exposes table-level maintenance calls: upgrade checks, reset,
 * delete marking, export, import and field recalculation. Each call asks CxfBusinessFacade for the
 * table business object with the current session and delegates to it. The reset and import calls
 * go further and end the user's session. They trace the logout, drop the web context and
 * invalidate the HTTP session, and the reset also clears a cache first.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomTableService;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsCustomTableServletImpl extends CxfBaseServletInfo<CxsCustomTableInfo>
                                    implements CxsCustomTableService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsCustomTableServletImpl.class);


	/**
	 * Looks up the business object for the current session each time. The public operations below
	 * repeat the same lookup rather than calling this method.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomTableInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomTableBusiness(getSession());
	}

	/**
	 * Returns the list of integers produced by the business upgrade, unchanged.
	 */
	@Override
	public List<Integer> upgrade() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[upgrade]");
		return CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).upgrade();
	}


	/**
	 * Passes through the business object's answer on whether an upgrade is needed.
	 */
	@Override
	public boolean mustUpgrade() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[mustUpgrade]");
		return CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).mustUpgrade();
	}

	/**
	 * Resets through the business object, then tears down the caller's session state.
	 */
	@Override
	public void raz() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[raz]");
		CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).raz();
		
		// The logout trace, the cache eviction and the context removal all read the session or its
		// context. They therefore run before the HTTP session is invalidated on the last line.
		CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession()).traceLogout();
		CxfSchemaContext schemaContext = getSessionContext().getSchemaContext();
		// Evicts every entry from the cache of the factory that the schema context's getEmf map
		// holds for the current directories.
		schemaContext.getEmf().get(getDirectories()).getCache().evictAll();
		CxfWebUtils.removeContext(getSession());
		getRequest().getSession(false).invalidate();
	}

	/**
	 * Passes the table ID to the business object unchanged to mark that table as deleted.
	 */
	@Override
	public void markAsDeleted(Integer tableID) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[markAsDeleted]");
		CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).markAsDeleted(tableID);
	}

	/**
	 * Returns the string that the business export produces.
	 */
	@Override
	public String execExport() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[execExport]");
		return CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).execExport();
	}

	/**
	 * Imports from the named file, then ends the session the same way the reset does, but without
	 * evicting the cache.
	 */
	@Override
	public void execImport(String fileName) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[execImport]");
		CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).execImport(fileName);
		
		CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession()).traceLogout();
		CxfWebUtils.removeContext(getSession());
		getRequest().getSession(false).invalidate();
	}

	/**
	 * Passes the field ID to the business object unchanged for recalculation.
	 */
	@Override
	public void recalculateField(Integer fieldId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[recalculateField]");
		CxfBusinessFacade.getCxsCustomTableBusiness(getSession()).recalculateField(fieldId);
	}


}
