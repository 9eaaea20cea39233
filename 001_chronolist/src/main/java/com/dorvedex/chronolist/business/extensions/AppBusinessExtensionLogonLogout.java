package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.extensions.CxfBusinessExtensionLogonLogout;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * This class initializes the user profil and translations at logon
 */
public class AppBusinessExtensionLogonLogout extends CxfBusinessExtensionLogonLogout {

	// reference for log system
	protected static Logger logger = Logger.getLogger(AppBusinessExtensionLogonLogout.class);
	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * This method is called before returning profil to client after a connection
	 * ------------------------------------------------------------------------------------------------------------------
	 */
	public void logonInitUser(CxfSessionContext sessionContext) throws CxfException {
		// This JPA context belongs to the method and is always closed in the finally block.
		CxfJPA jpa=new CxfBusinessContext(sessionContext).getJPA();
		CxuProfilInfo profil=sessionContext.getUser();
		try {
			jpa.beginTransaction();
			StringBuilder sb=new StringBuilder();
			// we get the Id of the PERSONNEL application table
			sb.append("Select obj.id from CdsTableInfo obj where obj.nomDB='PERSONNEL'");
			Query objQuery = jpa.getEM().createQuery(sb.toString());
			objQuery.setMaxResults(1);
			List<Object[]> selectResults = objQuery.getResultList();
			if (selectResults.isEmpty()) {
				// if we can't find the PERSONNEL table, we set placeholder NOM/PRENOM
				logger.warn("[logonInitUser] "+sessionContext.getTraduct().getString("connection.personnelTableNotFound"));
				// Placeholder names let the logon go on even without the PERSONNEL table.
				profil.setNom("PERSONNEL TABLE");
				profil.setPrenom("NOT FOUND");
			} else {
				// we retrieve userId information linked to the PERSONNEL table
				sb = new StringBuilder();
				// The user id is concatenated straight into the native SQL.
				sb.append("Select F_NOM,F_PRENOM from cde_PERSONNEL where ID="+profil.getUserId());
				objQuery = jpa.getEM().createNativeQuery(sb.toString());
				objQuery.setMaxResults(1);
				selectResults = objQuery.getResultList();
				// we might not find the userId element in personnel table ! So we check that
				if (selectResults.isEmpty()) {
					// if we can't find the particular row to get infos, we set placeholder NOM/PRENOM
					logger.warn("[logonInitUser] "+sessionContext.getTraduct().getString("connection.personnelIdNotFound"));
					// A user with no matching personnel row still logs on, with placeholder names.
					profil.setNom("PERSONNEL ID");
					profil.setPrenom("NOT FOUND");
				} else {
					// we fill NOM and PRENOM
					profil.setNom((String)selectResults.get(0)[0]);
					profil.setPrenom((String)selectResults.get(0)[1]);
				}
			}
			// Company and service are always reset at logon, whatever the profil held before.
			profil.setCompany("");
			profil.setServiceId(null);
			// end of the call
			jpa.commitTransaction();
		} catch(Exception ex) {
			logger.error("[logonInitUser] "+ex.getMessage());
			jpa.rollbackTransaction();
			throw (ex instanceof CxfException)?(CxfException)ex:new CxfException((ex.getCause()!=null)?ex.getCause().getMessage():ex.getMessage());
		} finally {
			jpa.close();
		}
	}
	
	
	
    /**
     * -----------------------------------------------
     * This method do operations after a logon
     * -----------------------------------------------
     */
    public void doAfterLogon(CxfSessionContext sessionContext) throws CxfException {
	   	if (logger.isDebugEnabled()) logger.debug("[doAfterLogon]");
		CxfBusinessContext businessContext=new CxfBusinessContext(sessionContext);
		try {
			// first, add locale translations for dynamic tables
			CdsTableBusiness tablesBusiness=new CdsTableBusiness(businessContext);
	       	List<CdsTableInfo> tableList=tablesBusiness.getList();
	       	if (tableList!=null) {
	       		for (CdsTableInfo dynamicTableInfo:tableList) {
	   				// Gives the session the same translated table labels that doAfterUpgrade
	   				// registers.
	   				businessContext.getTraduct().put(CxfSharedUtils.getAction(dynamicTableInfo), businessContext.getTraduct().getString(dynamicTableInfo.getNomAPP()));
	       		}
		   	}
		} catch(Exception e) {
			// translation errors do not block the logon
		} finally {
			// The context is closed even after a translation error; such errors are ignored and
			// the logon continues.
			businessContext.getJPA().close();
		}
    }
	   
	   
}
