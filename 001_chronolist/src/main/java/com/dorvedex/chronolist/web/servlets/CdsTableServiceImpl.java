/*
 * Serves table-definition requests by forwarding each call to the session's CdsTableBusiness,
 * fetched from the facade per call. Most methods are plain pass-throughs; raz and execImport also
 * refresh server state after the business call succeeds. On a SaaS server the entity manager
 * factory for the session's directories is reloaded and the session survives; otherwise the logout
 * is traced, the entity cache is evicted, the web context is removed and the HTTP session is
 * invalidated.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.client.business.CdsTableService;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.web.AppBusinessFacade;

import java.util.List;

import org.apache.log4j.Logger;

public class CdsTableServiceImpl extends CxfBaseServletInfo<CdsTableInfo> implements CdsTableService {

	
	protected static Logger logger = Logger.getLogger(CdsTableServiceImpl.class);
	
	@Override
	protected CxfBaseDAO<CdsTableInfo> getBusiness() {
		return AppBusinessFacade.getCdsTableBusiness(getSession());
	}

	@Override
	public List<Integer> upgrade() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[upgrade]");}
		return AppBusinessFacade.getCdsTableBusiness(getSession()).upgrade();
	}

	@Override
	public boolean mustUpgrade() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[mustUpgrade]");}
		return AppBusinessFacade.getCdsTableBusiness(getSession()).mustUpgrade();
	}

	@Override
	public void raz() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[raz]");}
		AppBusinessFacade.getCdsTableBusiness(getSession()).raz();
		// The refresh runs only after the business reset returns; if raz throws, neither branch
		// runs and the session is left as it was.
		if(CxfServerConfig.getInstance().isSAAS()) {
			CxfSchemaContext ctx=getSessionContext().getSchemaContext();
			// SaaS: the factory serving this session's directories is reloaded in place, and the
			// session stays valid for later calls.
			ctx.getEmf().reload(getDirectories());
		} else {
			// Not SaaS: log out, clear the entity cache and end the current session
			CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession()).traceLogout();
			// traceLogout has already run, while the web context still exists; removeContext below
			// drops that context.
			CxfSchemaContext ctx=getSessionContext().getSchemaContext();
			ctx.getEmf().get(getDirectories()).getCache().evictAll();
			CxfWebUtils.removeContext(getSession());
			// Invalidated last, so later requests from this client find no session;
			// getSession(false) returns the existing session without creating one.
			getRequest().getSession(false).invalidate();
			
		}
	}

	@Override
	public void markAsDeleted(Integer tableID) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[markAsDeleted]");}
		// Marks the table only; no cache eviction or factory reload follows here.
		AppBusinessFacade.getCdsTableBusiness(getSession()).markAsDeleted(tableID);
	}

	@Override
	public Integer initPersonnelTable() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[initPersonnelTable]");}
		return AppBusinessFacade.getCdsTableBusiness(getSession()).initPersonnelTable();
	}

	@Override
	public String execExport() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[execExport]");}
		return AppBusinessFacade.getCdsTableBusiness(getSession()).execExport();
	}

	@Override
	public void execImport(String fileName) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[execImport]");}
		AppBusinessFacade.getCdsTableBusiness(getSession()).execImport(fileName);
		// Same refresh as raz, reached only if the import did not throw.
		if(CxfServerConfig.getInstance().isSAAS()) {
			CxfSchemaContext ctx=getSessionContext().getSchemaContext();
			ctx.getEmf().reload(getDirectories());
			// SaaS only: when an application-version extension is registered, its after-upgrade
			// hook runs after the reload, with a business context built from the session.
			if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationVersion.class)) {
				IBusinessExtensionCxsApplicationVersion extension = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationVersion.class);
				extension.doAfterUpgrade(CxfWebUtils.getNewBusinessContext(getSession()));
			}
		} else {
			// Not SaaS: log out, clear the entity cache and end the current session
			CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession()).traceLogout();
			// The non-SaaS branch mirrors raz: no reload and no extension hook, and the user has
			// to reconnect.
			CxfSchemaContext ctx=getSessionContext().getSchemaContext();
			ctx.getEmf().get(getDirectories()).getCache().evictAll();
			CxfWebUtils.removeContext(getSession());
			getRequest().getSession(false).invalidate();
			
		}

	}

	@Override
	public void recalculateField(Integer fieldId) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[recalculateField]");}
		// fieldId is passed on unchecked; no refresh follows, unlike raz and execImport.
		AppBusinessFacade.getCdsTableBusiness(getSession()).recalculateField(fieldId);
	}



}
