/*
 * Keeps per-user locks on named keys as rows holding the key, the holder's logon, a date and the
 * remote IP. blockKey takes or refreshes the caller's lock and refuses a key held by another
 * logon; releaseKey deletes the caller's own row. CxsCompteurBusiness blocks a key before
 * generating values and releases it in a finally block.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsConcurrencyDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
Gestion des concurrences
 */
public class CxsConcurrencyBusiness extends CxfBaseBusiness<CxsConcurrencyInfo> implements CxsConcurrencyDAO {
	protected static Logger logger = Logger.getLogger(CxsConcurrencyBusiness.class);

	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsConcurrencyBusiness(CxfBusinessContext context) {
		super(context, CxsConcurrencyInfo.class);
		// For any database type other than 5 the constructor starts a transaction of its own;
		// blockKey and releaseKey never begin or commit one themselves.
		if (getSchemaContext().getPoolConfig().getDbType() != 5) {
			startNewTransaction();
		}
	}

	/**
	 * Bloquer une clé
	 * @param key la clé à bloquer
	 * @exception CxfException 
	 */
	public void blockKey(String key) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[blockKey]");
		}
		try {
			// A row for this key under a different logon means the key is taken; the error names
			// the key and that logon.
			CxsConcurrencyInfo p = getFirst(new CxfCriteriaBuilder("key", key).and().notEqual("logonID", getProfil().getLogonID()));
			if (p != null) {
				throw new CxfAuthorizationException(getTraduct().getString("cxsConcurrency.keyInUse", key, p.getLogonID()));
			}
			p = getFirst(new CxfCriteriaBuilder("key", key).and().equal("logonID", getProfil().getLogonID()));
			// Blocking a key the caller already holds only refreshes its date and IP, so repeated
			// calls leave one row.
			if (p != null) {
				p.setBlockDate(getDateTimeFromServer());
				p.setRemoteIP(getSessionContext().getRemoteIP());
				update(p, Arrays.asList("blockDate", "remoteIP"));
			} else {
				p = new CxsConcurrencyInfo();
				p.setKey(key);
				p.setLogonID(getProfil().getLogonID());
				p.setBlockDate(getDateTimeFromServer());
				p.setRemoteIP(getSessionContext().getRemoteIP());
				add(p);
			}
		} catch (CxfAuthorizationException ea) {
			throw convertToCxfException(ea);
		} catch (Exception ex) {
			// Other failures roll back and surface as a generic canNotBlockKey error; the original
			// message reaches only the log.
			logger.error("[blockKey] " + ex.getMessage());
			rollbackTransaction();
			throw new CxfException(getTraduct().getString("cxsConcurrency.canNotBlockKey", key));
		}
	}

	/**
	 * Libérer une clé
	 * @param key la clé à libérer
	 * @exception CxfException 
	 */
	public void releaseKey(String key) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[releaseKey]");
		}
		try {
			// Only the caller's own row is deleted; releasing a key not held does nothing.
			CxsConcurrencyInfo p = getFirst(new CxfCriteriaBuilder("key", key).and().equal("logonID", getProfil().getLogonID()));
			if (p != null) {
				remove(p);
			}
		} catch (Exception ex) {
			logger.error("[releaseKey] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
}
