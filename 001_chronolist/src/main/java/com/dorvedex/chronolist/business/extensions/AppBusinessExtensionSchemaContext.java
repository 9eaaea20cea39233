/*
 * Runs after the application schema is created. It builds a scheduler profile and grants it one
 * rights string on two cds table keys. It then wraps that profile in a temporary session with a
 * French translator. Finally it passes a business context built on that session to the registered
 * application-version extension, whose doAfterUpgrade runs for the new schema.
 */
package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.business.extensions.IBusinessExtensionSchemaContext;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import org.apache.log4j.Logger;

/**
 * Fonction appelé a la creation et a la mise a jour de l'application
 */
public class AppBusinessExtensionSchemaContext implements IBusinessExtensionSchemaContext {
	protected static Logger	logger = Logger.getLogger(AppBusinessExtensionSchemaContext.class);
	
	public AppBusinessExtensionSchemaContext() {
	}

	/**
	 * Effectue les mises a jours de fin de création
	 */
	@Override
	public void doAfterNew(CxfSchemaContext schemaContext) throws CxfException {
		if ( logger.isDebugEnabled() )
			logger.debug("[doAfterNew]");
		
		try {
			// The profile comes from the scheduler logon helper rather than from a signed-in user;
			// both rights entries go into its rights map before it is attached to the session.
			CxuProfilInfo	profilInfo = CxfLogonUtils.createSchedulerProfil();
			// Donne tout les droits
			profilInfo.getRights().put("o.cdsTable", "CUDV");
			profilInfo.getRights().put("o.cdsTableField", "CUDV");
			CxfSessionContext	tempContext = new CxfSessionContext(schemaContext);
			// TODO GERER LE BON TRADUCTEUR ?
			tempContext.setTraduct(new TraductServer("fr"));
			tempContext.setUser(profilInfo);
			// The business context wraps the temporary session, so the extension works with the
			// scheduler profile and the translator set just above.
			CxfBusinessContext	businessContext = new CxfBusinessContext(tempContext);

			/**
			 * Extension pour réaliser d'éventuels traitements après un upgrade
			 */
			IBusinessExtensionCxsApplicationVersion cxsApplicationVersion = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationVersion.class);
			cxsApplicationVersion.doAfterUpgrade(businessContext);
		} catch (Exception e) {
			// Any Exception from the profile setup or the extension is caught here, so doAfterNew
			// returns normally; the message is written at warn level but only when debug logging
			// is on.
			if ( logger.isDebugEnabled() )
				logger.warn(new StringBuilder("[doAfterNew]").append(e.getMessage()).toString());
		}

	}

}
