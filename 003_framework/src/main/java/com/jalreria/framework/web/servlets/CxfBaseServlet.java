package com.jalreria.framework.web.servlets;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfQuartz;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.web.CxfWebUtils;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.catalina.session.StandardSession;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/** Superclasse des servlets GWT.*/
public class CxfBaseServlet extends RemoteServiceServlet {
	private static Logger logger = Logger.getLogger(CxfBaseServlet.class);

    @SuppressWarnings("unused")
	protected boolean mustBeLoggedOn(RPCRequest req) {
    	// à surcharger dans le cas où certaines fonctions ont besoin d'être accessibles en serveur avant authentification
    	return true;
    }
    
    /** Vérifie qu'une connexion est associée à la session en cours. */
    @Override
    protected void onAfterRequestDeserialized(RPCRequest req) {
    
    	// Trace le nom court de la servlet et la méthode appelée
    	Logger.getRootLogger().info(getClass().getName().substring(getClass().getName().lastIndexOf('.')+1)+ "."+ req.getMethod().getName());
		logger.debug("[onAfterRequestDeserialized]");

    	// Subclasses can return false from mustBeLoggedOn to let a call through before any session
    	// context exists.
    	if (!mustBeLoggedOn(req)) return;
    	
        // Lève une erreur d'authentification si le contexte de session n'est pas renseigné
    	if (CxfWebUtils.getSessionContext(this.getSession()) == null) {
            logger.error("[onAfterRequestDeserialized] throw new CXAuthenticationException");
        	// The authentication failure is wrapped in IncompatibleRemoteServiceException, which
        	// RemoteServiceServlet sends back to the GWT client as an RPC failure.
        	throw new IncompatibleRemoteServiceException(
        			"Session expirée ! Veuillez vous reconnecter !", 
        			new CxfAuthenticationException("Session expirée ! Veuillez vous reconnecter !"));
        }
    }

    /** Surcharge Log4j NDC afin de distinguer les requêtes associées à une session. */
    @Override
    public String processCall(String payload) throws SerializationException {
    	// Trace la requete selon l'ID de session
    	NDC.push("[CxfId="+ (getSessionContext() != null ? getSessionContext().getSchemaContext().getSchemaName()+"."+ getSessionContext().getConnectionID() : "null") +"]");
    	NDC.push("[Thread="+Thread.currentThread().getId()+"]");
      	Logger.getRootLogger().info("-----------------------------------------------------------------------");
        
    	try {
    		return super.processCall(payload);
    		
        } finally {
        	// Entity managers are cleared in finally so that a call which fails does not leave
        	// persistence state behind for the next request on this thread.
        	CxfJPA.clearAllEM();
        	Logger.getRootLogger().info("[processCall] end");
        	NDC.pop();
        	NDC.pop();
        }
    	
    }
    
	/** Renvoie le Request courant ou null si le contexte est inexistant. */
	protected HttpServletRequest getRequest() {
		return getThreadLocalRequest();
	}
	
	/** Renvoie la session http ou une session factice si le contexte est inexistant. */
	protected HttpSession getSession() {
		// When there is no thread-local request, a detached StandardSession is returned so that
		// callers never receive null.
		return getRequest()!= null ? getRequest().getSession() :  new StandardSession(null);
	}

	/** Renvoie les propriétés de session ou null si le contexte est inexistant */
	protected CxfSessionContext getSessionContext() {
		// Unlike getSession, this calls getRequest() directly and does not guard against a missing
		// request.
		return CxfWebUtils.getSessionContext(getRequest().getSession());
	}
	
	/** Renvoie les informations de l'utilisateur */
	protected CxuProfilInfo getProfil() {
		return getSessionContext().getUser();
	}
	
	/** Renvoie les propriétés de schéma */
	protected CxfSchemaContext getSchemaContext() {
		return getSessionContext().getSchemaContext();
	}
	
	/** Renvoie les Quartz du schéma */
	protected CxfQuartz getQuartz() {
		return getSchemaContext().getQuartz();
	}
	
	/** Renvoie les répertoires du schéma */
	protected CxfSchemaDirectories getDirectories() {
		return getSchemaContext().getDirectories();
	}
	
	/** Renvoie un objet CxfBusinessContext nouvellement créé */
	protected CxfBusinessContext getNewBusinessContext() {
		return CxfWebUtils.getNewBusinessContext(getSession());
	}

	/** Renvoie les informations de l'application. */
	protected CxfServerConfig getAppConfig() {
		return CxfServerConfig.getInstance();
	}
	
	/** Destine à remplacer une CxfMessageKeyException en CxfException. */
	protected CxfException convertToCxfException(Exception e) throws CxfException {
		if (e instanceof CxfMessageKeyException) {
			// The exception message is used as a translation key together with the exception's
			// arguments. This relies on getTraduct(), which is null when there is no session
			// context.
			String message = this.getTraduct().getString(e.getMessage(), ((CxfMessageKeyException) e).getArgs());
			return new CxfException(message);
		} else if (e instanceof CxfException) {
			return (CxfException)e;
		} else {
			// The message of the cause is preferred over the wrapper's own message, because
			// wrapped exceptions usually carry the useful text in the cause.
			return new CxfException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
	}
	
	/** Renvoi le traducteur de message de l'utilisateur courant */
	protected TraductServer getTraduct() {
		CxfSessionContext contextInfo = getSessionContext();
		if (contextInfo != null) {
			return contextInfo.getTraduct();
		} else {
			return null;
		}
	}
	
	/** Renvoie le code langue de l'utilisateur courant */
	protected String getLocale() {
		// The locale is resolved in this order: the "locale" request parameter, then the GWT
		// locale stored in the session, then the request's Accept-Language, and finally "fr".
		String locale = getRequest().getParameter("locale");
		if (locale == null) {
			locale = CxfWebUtils.getGwtLocale(getSession());
			if (locale == null) {
				locale = getRequest().getLocale().getLanguage();
				if (locale == null) {
					locale = "fr";
				}
			}
		}
		return locale;
	}
	
	/** Execute un service web avec en paramètre une url ayant un ou plusieurs query params */
	public String executeWebservice(String webservice, Map<String, String> queryParams) throws CxfException {
		if(logger.isDebugEnabled()) {
			logger.debug("[executeWebservice] avec url " + webservice);
		}
		try {
			// Despite its name, the map is sent as query parameters on a GET request, not as a
			// form body. A null map sends no parameters.
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			if (queryParams != null) {
				for (String key : queryParams.keySet()) {
					formData.add(key, queryParams.get(key));
				}
			}
			Client client = Client.create(new DefaultClientConfig());
			WebResource resource = client.resource(webservice);
			ClientResponse response = resource.queryParams(formData).get(ClientResponse.class);
			// The body is read before the status is checked so that a 400 response can pass its
			// text on as the exception message.
			String responseString = response.getEntity(String.class);
			
			if (response.getStatus()!=ClientResponse.Status.OK.getStatusCode()) {
				if (response.getStatus()==ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
					if(logger.isDebugEnabled()) {
						logger.debug("[executeWebservice] response BAD_REQUEST");
					}
					throw new CxfException(responseString);
				}
				if(logger.isDebugEnabled()) {
					logger.debug("[executeWebservice] response Ni OK ni BAD_REQUEST");
				}
				throw new CxfException(response.getClientResponseStatus().getStatusCode() + ": " + response.getClientResponseStatus().getReasonPhrase());
			}
			if(logger.isDebugEnabled()) {
				logger.debug("[executeWebservice] response OK");
			}
			return responseString;
		} catch (Exception e) {
			logger.error("[executeWebservice] "+e.getMessage());
			// Every failure, including the CxfException thrown above, goes through
			// convertToCxfException; a CxfException is returned unchanged.
			throw this.convertToCxfException(e);
		}
	}

}
