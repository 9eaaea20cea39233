/*
 * Records user connections in the connection-profile table. traceLogon runs in one transaction: it
 * reads the primary-key counter row for CxsProfilConnexion_id, and if the counter is zero while
 * the table already has rows, it sets the counter to the current maximum id. It then adds a record
 * holding the logon ID, the session's remote IP and the server time. traceLogout stamps the logout
 * time on the record whose id is the session's connection ID.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsProfilConnexionDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class CxsProfilConnexionBusiness extends CxfBaseBusiness<CxsProfilConnexionInfo> implements CxsProfilConnexionDAO {
	protected static Logger logger= Logger.getLogger(CxsProfilConnexionBusiness.class);

	/**
	 * Load CxsProfilConnexionInfo object business context
	 * @see CxfBusinessContext
	 */
	public CxsProfilConnexionBusiness(CxfBusinessContext context) {
		super(context,CxsProfilConnexionInfo.class);
	}

	@Override
	public CxsProfilConnexionInfo traceLogon(String logonID,boolean bMustReorg) throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[traceLogon]");
		try {
			beginTransaction();
			//--- On test si l'id associé à l'objet 'CxsProfilConnexion' est conforme ---//
			Query query= getEM().createQuery("Select obj.value from CxsPKValueInfo obj where obj.name='CxsProfilConnexion_id'");
			// getSingleResult throws when the counter row is missing, and the flow then goes to
			// the error path below.
			int nextId= ((Number)query.getSingleResult()).intValue();

			// The counter is corrected only when it is zero and rows exist. For example, with a
			// counter of 0 and a highest id of 57, the counter is set to 57 before the new record
			// is added.
			if(nextId == 0 && count().intValue() > 0) {
				//--- On recherche le max Id dans la table ---//
				query= getEM().createQuery("Select max(obj.id)  from CxsProfilConnexionInfo obj");
				int max= ((Number)query.getSingleResult()).intValue();
				//--- On remet a jour ---//
				query= getEM().createQuery("Update CxsPKValueInfo pk set pk.value="+max+" where pk.name='CxsProfilConnexion_id'");
				query.executeUpdate();
			}
			CxsProfilConnexionInfo newConnection= new CxsProfilConnexionInfo();
			newConnection.setLogonID(logonID);
			newConnection.setRemoteIP(getSessionContext().getRemoteIP());
			newConnection.setDateLogon(getDateTimeFromServer());
			// The record is added in the same transaction as the counter correction, so both are
			// committed together.
			this.add(newConnection);
			commitTransaction();
			return newConnection;
		} catch(Exception ex) {
			logger.error("[traceLogon] "+ex.getMessage());
			// When bMustReorg is true, the failure is not thrown. Whatever work is pending gets
			// committed, and a placeholder with id -1 is returned. Otherwise the transaction is
			// rolled back and the exception is converted and rethrown.
			if(bMustReorg) {
				commitTransaction();
				CxsProfilConnexionInfo errResult= new CxsProfilConnexionInfo();
				errResult.setId(-1);
				return errResult;
			} else {
				rollbackTransaction();
				throw convertToCxfException(ex);
			}
		}
	}

	@Override
	public void traceLogout() throws CxfException {
		if(logger.isDebugEnabled())
			logger.debug("[traceLogout]");
		if(getSessionContext().getConnectionID() != null) {			
			CxsProfilConnexionInfo oldConnection= this.findById(getSessionContext().getConnectionID(),false);
			if(oldConnection != null) {
				oldConnection.setDateLogout(getDateTimeFromServer());
				// Only dateLogout is listed as changed, so the update is told about that single
				// field.
				List<String> changedFields= new ArrayList<>();
				changedFields.add("dateLogout");
				this.update(oldConnection,changedFields);
			}
		} else
			logger.warn("[traceLogout] ConnectionID is null !");

	}

}
