package com.jalreria.framework.web.config;

import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionLogonLogout;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/** Ecouteur de sesion pour la propagation automatique des informations de la session dans le contexte.
 * Permet de détecter les sessions avec timeout. */
public final class CxfSessionListener implements HttpSessionListener {

	private static Logger logger = Logger.getLogger(CxfSessionListener.class);

	/** Création de la session. */
	public void sessionCreated(HttpSessionEvent event) {
		logger.info("[sessionCreated]--------------------------------------------------------------------");
	}
	
	/** Destruction d'une session : trace la déconnexion de l'utilisateur. */
	public void sessionDestroyed(HttpSessionEvent event) {
		logger.info("[sessionDestroyed]--------------------------------------------------------------------");
		
		// Met à jour la trace du server quand la session est stoppée
		CxfSessionContext sessionContext = CxfWebUtils.getSessionContext(event.getSession());
		// The context key is pushed before the try, and the matching pop below runs after the
		// catch, so an exception thrown during logout handling still leaves the NDC stack
		// balanced.
		NDC.push("[CxfId="+ (sessionContext != null ? sessionContext.getConnectionID() : "null") +"]");
		try {
			if (sessionContext != null) {
				// The logout extension is optional; when it is present it runs before the logout
				// trace is written.
				if (CxfBusinessExtensionFactory.exist(IBusinessExtensionLogonLogout.class)) {
					IBusinessExtensionLogonLogout ext = CxfBusinessExtensionFactory.get(IBusinessExtensionLogonLogout.class);
					ext.onLogout(event.getSession());
				}
				CxfBusinessFacade.getCxsProfilConnexionBusiness(event.getSession()).traceLogout();
			}
			
		} catch(Exception e) {
			// Errors are logged and then dropped so that session destruction always completes and
			// always reaches the JPA logging and the pop.
			logger.error("[sessionDestroyed] "+e.getMessage());
		}
		CxfJPA.logEM();

		NDC.pop();
	}

}
