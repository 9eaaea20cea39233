package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.web.CxfWebUtils;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Base class for the REST resources. JAX-RS injects request and uriInfo.
 */
public class WSBase {

    public static final String SERVICE_ACTIVATE_LICENSE = "/rest/execute/activateLicense";
    public static final String SERVICE_RENEW_LICENSE = "/rest/execute/renewLicense";

    public static final String SERVICE_LOGIN = "/rest/modeSaas/login";
    public static final String SERVICE_ADD_PROFIL_TO_LICENSE = "/rest/modeSaas/addSaasUserToLicense";
    public static final String SERVICE_RENAME_PROFIL_TO_LICENSE = "/rest/modeSaas/renameSaasUserToLicense";
    public static final String SERVICE_REMOVE_PROFIL_FROM_LICENSE = "/rest/modeSaas/removeSaasUserFromLicense";

    private static Logger logger = Logger.getLogger(WSBase.class);

    /**
     * The heading of client request
     */
    @Context protected HttpServletRequest request;

    /**
     * Uri info
     */
    @Context protected UriInfo uriInfo;

    protected CxuProfilInfo wsProfil;
    protected TraductServer wsTraduct;

    /**
     * The translator is created in French on first use and then reused by this instance.
     */
    protected TraductServer getTraduct() {
        if (wsTraduct == null) {
            wsTraduct = new TraductServer("fr");
        }

        return wsTraduct;
    }

    /**
     * @return a new context of the application
     * @throws CxfException
     */
    protected CxfBusinessContext createWSContext() throws CxfException {

        if (logger.isDebugEnabled()) {
            logger.debug("[createWSContext]");
        }
        
        // The web-service profile is built once per instance and cached in wsProfil.
        if (wsProfil == null) {

            //On crée le profil global qui servira à toutes les requêtes de saas
            CxuProfilInfo wsProfilAux = CxfLogonUtils.createWebServiceProfil();
            //gestion des droits dans les requêtes
            wsProfilAux.getRights().put("o.cxsRole", "CUDV");
            // These rights are granted before the lookups below, which go through the role and
            // internationalization business classes.
            wsProfilAux.getRights().put("o.cxsInternationalization", "CUDV");
            
            //On crée le contexte avec le profil avant de récupérer le rôle admin
            //pour parcourir les fonctions
            CxfSessionContext sessionContextAux = new CxfSessionContext(CxfSchemaContext.getInstance(null, null));
            sessionContextAux.setTraduct(getTraduct());
            sessionContextAux.setUser(wsProfilAux);
            sessionContextAux.setRemoteIP(CxfWebUtils.getRemoteIP(request));

            CxfBusinessContext contextAux = new CxfBusinessContext(sessionContextAux);

            CxsRoleBusiness roleBusiness = new CxsRoleBusiness(contextAux);
            CxsRoleInfo roleAdmin = roleBusiness.getRoleAdmin();
            
            if (roleAdmin == null) {
                throw new CxfException("[createWSContext] no role admin found");
            }

            //Pour les autres requêtes
            wsProfilAux.setRights(roleAdmin.fonctionsAsMap());
              
            // -- On stocke le profil dans le VO pour accélérer le traitement
            wsProfil = wsProfilAux;
            
            Map<String, String> overridesDB =
                new CxsInternationalizationBusiness(contextAux).getMessagesForCurrentLocale();
            sessionContextAux.getTraduct().putAll(overridesDB);
        }
        
        // Each call gets a fresh session context that shares the cached profile and translator.
        // Unlike the first-call context, it sets no remote IP.
        CxfSessionContext sessionContext = new CxfSessionContext(CxfSchemaContext.getInstance(null, null));
        sessionContext.setTraduct(wsTraduct);
        sessionContext.setUser(wsProfil);
        CxfBusinessContext context = new CxfBusinessContext(sessionContext);
        
        return context;
    }
    
    /**
     * @return the session context of the current application session (if the user has already logon)
     * @throws CxfException
     */
    protected CxfSessionContext getCurrentSessionContext(HttpServletRequest request) throws CxfException {
        // This uses the request passed in, not the injected field.
        CxfSessionContext sessionContext = CxfWebUtils.getSessionContext(request.getSession());

        return sessionContext;
    }

    /**
     * Check the user for the session attached to this user.
     * @return the atached user, or null if no user is attached
     * @throws CxfAuthenticationException
     */
    protected CxfSessionContext getSessionFromToken(String token) throws CxfAuthenticationException {

        CxfSessionContext sessionContext = null;

        // A token takes precedence. An unknown or expired token throws instead of falling back to
        // the HTTP session. With no token and no request, null is returned.
        if (token != null) {
            sessionContext = RestSessionMap.getSession(token);
        } else if (request != null && request.getSession() != null) {
            sessionContext = CxfWebUtils.getSessionContext(request.getSession());
        }
            
        return sessionContext;
    }

    /**
     * Name alias for web application exception
     */
    public static class WSException extends WebApplicationException {

        /** serialVersionUID.*/
        private static final long serialVersionUID = 1L;

        /**
         * Constructor by default comment application exception
         * @param message
         */
        public WSException(String message) {
            // The default status is 400.
            this(message, Response.Status.BAD_REQUEST);
        }

        /**
         * Constructor by default comment application exception
         * @param message
         * @param status
         */
        public WSException(String message, Response.Status status) {
            // The message becomes a text/html response body. It is logged when the exception is
            // constructed, even if it is never thrown.
            super(Response.status(status).entity(message).type(MediaType.TEXT_HTML).build());
            logger.error(new StringBuilder("[WSException] ").append(message).toString());
        }
    }
    
    /**
     * Treat standard exception found in rest response saas.
     * @param logger
     * @param restResponse
     * @throws CxfException
     */
    public static void treatStandardExceptionStatuses (Logger logger, ClientResponse restResponse) throws CxfException {
    	 
    	 // For 406 and 404, the server's body text is passed on. For 400 and 401, the caller gets
    	 // only "Server error". Any other status returns normally, so the caller still has to
    	 // check for success. The logger may be null.
    	 if(restResponse.getStatus()==ClientResponse.Status.NOT_ACCEPTABLE.getStatusCode() || restResponse.getStatus()==ClientResponse.Status.NOT_FOUND.getStatusCode()) {
    	    	
         	if(logger!=null) {
         		logger.error("[getSaasLicense]"+restResponse.getClientResponseStatus().getStatusCode()+": "+restResponse.getClientResponseStatus().getReasonPhrase());
         	}
    		
             //Get Application Fault Message.
			String applicationFaultMessage = restResponse.getEntity(String.class);
         	throw new CxfException(applicationFaultMessage);
         	
         } else if(restResponse.getStatus()==ClientResponse.Status.BAD_REQUEST.getStatusCode() || restResponse.getStatus()==ClientResponse.Status.UNAUTHORIZED.getStatusCode()) {
         	
         	if(logger!=null) {
         		logger.error("[getSaasLicense]"+restResponse.getClientResponseStatus().getStatusCode()+": "+restResponse.getClientResponseStatus().getReasonPhrase());
         	}
         	
         	throw new CxfException("Server error");
         	
         }
    }

    /**
     * Logon in rest mode
     * @param stUsername
     * @param stPassword
     * @return the session token
     * @throws CxfException
     */
    protected String restLogon(String stUsername, String stPassword) throws CxfException {
        
        if (logger.isDebugEnabled()) {
            logger.debug("[restLogon]");
        }

        CxfSessionContext sessionContext;
		try {
			
			// The same remote address is stored as the session IP. A new logon from that address
			// therefore replaces the previous token.
			sessionContext = CxfLogonUtils.logon(stUsername, stPassword, request.getRemoteAddr());
			
	        JSONObject otherParams = new JSONObject();
	        otherParams.put(RestSessionMap.PARAM_IP, request.getRemoteAddr());
	        
	        return RestSessionMap.addSession(sessionContext, otherParams);
	        
		} catch(Exception ex) {
        
			// Any failure, including JSONException, becomes a CxfException that carries only the
			// message.
			throw new CxfException(ex.getMessage());
		}        
    }
    
    /**
     * Logout a rest user.
     * @param stToken
     */
    protected void restLogout(String stToken) {
        
        if (logger.isDebugEnabled()) {
            logger.debug("[restLogout]");
        }

        // Removing an unknown token does nothing.
        RestSessionMap.removeSession(stToken);
    }

}
