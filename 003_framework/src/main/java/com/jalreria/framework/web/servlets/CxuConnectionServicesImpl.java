/*
 * Handles the GWT RPC calls that open, check and close a user's connection, and a plain GET that
 * sends a container-authenticated login on to a page under /WEB-INF. onLoadApp, createProfil and
 * logon create or reuse the schema context kept in the HTTP session, log the user on through
 * CxfLogonUtils and store the resulting session context. Later calls such as logout, testConnected
 * and the menu methods read that session context back. The GET path runs its own JPA queries to
 * choose the user's interface page and language and to check or store the password hash, then
 * forwards the request. The remaining methods hand their work to the scheduler returned by
 * getQuartz(), the licence and version business objects, or the profile mail preferences.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsApplicationConfigBusiness;
import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.business.CxsCustomAttributeBusiness;
import com.jalreria.framework.business.CxsCustomMenuBusiness;
import com.jalreria.framework.business.CxsCustomTableBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.business.dao.CxsApplicationVersionDAO;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionLogonLogout;
import com.jalreria.framework.client.business.CxuConnectionServices;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.menus.MenusConfig;
import com.jalreria.framework.server.utils.CxfDateUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuBrowserInfo;
import com.jalreria.framework.shared.info.CxuOnLoadInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;
import com.google.gwt.user.server.rpc.RPCRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * Implementation du Service de connection de l'usager.
 */
@SuppressWarnings("serial")
public class CxuConnectionServicesImpl extends CxfBaseServlet implements CxuConnectionServices {
    private static Logger logger = Logger.getLogger(CxuConnectionServicesImpl.class);

    /**
     * Returning false lets a call run without the base servlet's logon requirement. Only the
     * method name is compared, ignoring case, so every overload with a listed name is exempt as
     * well. Every name not listed here requires a logged-on session.
     */
    @Override
    protected boolean mustBeLoggedOn(RPCRequest rpcRequest) {
        logger.debug("[mustBeLoggedOn]");
        if ("onLoadApp".equalsIgnoreCase(rpcRequest.getMethod().getName())) {
            // onLoadApp demande l'information sur l'usager connecte et va enregistrer le sessionContext
            return false;
        }
        if ("checkApplicationLicense".equalsIgnoreCase(rpcRequest.getMethod().getName())) {
            // checkApplicationLicense ne demande pas associe a la session...
            return false;
        }
        if ("createProfil".equalsIgnoreCase(rpcRequest.getMethod().getName())) {
            // Permet de créer un profil s'il n'y en a pas...
            return false;
        }
        if ("getMenus".equalsIgnoreCase(rpcRequest.getMethod().getName())) {
            // Les menus sont accessibles sans etre connecte
            return false;
        }
        return true;
    }

    /**
     * Sets the session locale and, when the container has authenticated the request, logs the
     * principal on. It then returns the profile, the table descriptors adjusted by the user's
     * rights, the custom attributes and tables, and the client translation keys. Without a
     * principal, the cached session data is removed and the result carries only an empty override
     * map. Any exception inside the try block is logged and converted to a CxfException.
     */
    @Override
    public CxuOnLoadInfo onLoadApp(CxuBrowserInfo browserInfo, String moduleActif) throws CxfException {
        // browserInfo is dereferenced here, before the try block, so a null argument throws a
        // NullPointerException that is not converted.
        logger.info("[onLoadApp] gwtLocale=" +  browserInfo.getGwtLocale() + ", browserLocale=" + getRequest().getLocale().getLanguage());
        try {
            // Enregistrer le locale du browser
            if (browserInfo.getGwtLocale() == null) {
                // Falls back to the language of the request's preferred locale; for example, a
                // fr-CA Accept-Language header gives "fr".
                browserInfo.setGwtLocale(getRequest().getLocale().getLanguage());
            }
            CxfWebUtils.setGwtLocale(getSession(), browserInfo.getGwtLocale());
        	
            CxuOnLoadInfo result = new CxuOnLoadInfo();
            // Ces overrides sont les definitions de traductions definis dans les jars des modules client
            Map<String, String> overrideKeys = new HashMap<String, String>();
            
            // A principal is present only when the container has already authenticated the
            // request, so the logon below reuses the realm's name and password.
            if (getRequest().getUserPrincipal() != null) {
                /* Si l'application utilise l'authentification de Tomcat. On doit se loguer automatiquement. */
                GenericPrincipal principal = (GenericPrincipal) getRequest().getUserPrincipal();
                logger.info("[onLoadApp] UserPrincipal=" + principal.toString());
                // logon stores the new session context in the HTTP session, so it must run before
                // the getSessionContext() calls that follow.
                CxuProfilInfo loggedUser = logon(principal.getName(), principal.getPassword());
                result.setProfil(loggedUser);
            	
        		String strLicenseModules = getSchemaContext().getApplicationLicenseInfo().getOptions();
        		Map<String,CxuTableDescInfo> tableDescMap = getSessionContext().getSchemaContext().getDatabaseConfig().getTablesAsOverrides(strLicenseModules);
        		// Rights are applied before the custom tables are merged in at the next lines. A
        		// custom table with the same key replaces the descriptor adjusted here.
        		overrideFieldSettings(loggedUser.getRights(), tableDescMap);
                result.setDbConfigTables(tableDescMap);
                
                // When the rights map holds "1" under mustDoReorg, custom attributes and custom
                // tables are left out of the result.
                if (!"1".equals(result.getProfil().getRights().get("mustDoReorg"))) {
                    result.setCustomAttributes(new CxsCustomAttributeBusiness(getNewBusinessContext()).getAsMap());
                    tableDescMap.putAll(new CxsCustomTableBusiness(getNewBusinessContext()).getAsMap());
                }
                overrideKeys.putAll(getTraduct().getModuleClientKeys(getSessionContext().getSchemaContext().getDatabaseConfig(), strLicenseModules));
                // For a profile without an id, the time zone is computed from the browser's zone
                // id and offset.
                if (result.getProfil().getProfilID() == null) {
                    // Profil sans identifiant : on prend le fuseau horaire et le format de date du browser
                    String tzOffset = CxfDateUtils.getTimeZoneWithDST(browserInfo.getTimeZoneId(), browserInfo.getTimeZoneOffset());
                    result.getProfil().setDateTimeTimeZone(tzOffset);
                    // A zone id such as "America/Toronto" selects date formatter 1; any other
                    // zone, such as "Europe/Paris", selects formatter 0.
                    if (browserInfo.getTimeZoneId().startsWith("America")) {
                        result.getProfil().setDateTimeFormatter(1);
                    } else {
                        result.getProfil().setDateTimeFormatter(0);
                    }
                }
            } else {
                /* Si l'application n'utilise pas l'authentification de tomcat.
                 * On enleve alors toutes session et contexte (Données en cache de l'usager) */
            	CxfWebUtils.removeContext(getSession());
            }
            // The override map is always set, so the client receives an empty map rather than null
            // when no principal was found.
            result.setOverrideKeys(overrideKeys);

            return result;
        } catch (Exception ex) {
            logger.error("[onLoadApp] " + ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

	/**
	 * Edits the table descriptors in place from rights keys of the form f.object.field, so the
	 * caller's map reflects every change. For example, "f.demandeachats.projet.fchamp" looks up
	 * object "demandeachats" and then asks it for field "projet.fchamp". A value of "h" hides the
	 * field from entry and search, and "r" makes it read-only in entry. Any other value is
	 * ignored. Unknown objects or fields are skipped. Each key starting with "f." must contain a
	 * second dot, because otherwise the substring call throws.
	 */
	private void overrideFieldSettings(Map<String, String> rights, Map<String, CxuTableDescInfo> tableDescMap) {
		// Permets d'overrider des settings directement a partir des rights...
		for (String key : rights.keySet()) {
			// La syntaxe pour overrider un field est f.objet.field = right
			// Exemple f.demandeachats.projet.fchamp = h
			// f.demandeachats.xdossier.fchamp = h
			if (key.startsWith("f.")) {
				String property = key.substring("f.".length());
				// Splits at the first dot only, so everything after the object name, including
				// further dots, becomes the field key.
				String objectName = property.substring(0, property.indexOf("."));
				String fieldProperty = property.substring(property.indexOf(".")+1);
				CxuTableDescInfo tableDescInfo = tableDescMap.get(objectName);
				if (tableDescInfo == null) {continue;}
				CxuTableFieldDescInfo fieldDescInfo = tableDescInfo.getField(fieldProperty);
				if (fieldDescInfo == null) {continue;}
				String accessValue = rights.get(key);
				if ("h".equalsIgnoreCase(accessValue)) {
					fieldDescInfo.setViewInSaisie(0);
					fieldDescInfo.setViewInSearch(0);
				} else if ("r".equalsIgnoreCase(accessValue)) {
					fieldDescInfo.setEditableInSaisie(0);
				}
			}
		}
	}

    /**
     * Works as a per-session cache. The first call in a session builds the schema from logonId and
     * stores it, and later calls return the stored context whatever logonId they pass.
     */
    private CxfSchemaContext getSchemaContext(HttpServletRequest request, String logonId) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getSchemaContext]");
        }
        CxfSchemaContext schemaContext = CxfWebUtils.getSchemaContext(request.getSession());
        if (schemaContext != null) {
            return schemaContext;
        }

        schemaContext = CxfLogonUtils.createSchema(logonId);
        CxfWebUtils.setSchemaContext(request.getSession(), schemaContext);

        return schemaContext;

    }

    /**
	 * Logon avec password
	 */
    private CxuProfilInfo logon(String logonID, String password) throws CxfException {
        // Upper-cases the logon id so that the schema lookup and the logon both use the same form.
        // On a CxfAuthenticationException the session data is removed and the session is
        // invalidated before the exception is rethrown. Other CxfExceptions propagate without this
        // cleanup.
        logger.info("[logon]");
        try {
            logonID = logonID.toUpperCase();
            CxfSchemaContext schemaContext = getSchemaContext(getRequest(), logonID);
            // The current session context is passed along and may be null on a fresh session.
            CxfSessionContext sessionContext = CxfLogonUtils.logon(logonID, password, getLocale(), CxfWebUtils.getRemoteIP(getRequest()), schemaContext, getSessionContext());
            
            // Registers the new session with the schema context, then stores the session context
            // so that later calls in this session find the user.
            schemaContext.registerLogon(sessionContext, getRequest().getSession());
            CxfWebUtils.setSessionContext(getSession(), sessionContext);
            return sessionContext.getUser();
        } catch (CxfAuthenticationException ex) {
            logger.error("[logon] " + ex.getMessage());
            CxfWebUtils.removeContext(getSession());
            try {
                // invalidate throws IllegalStateException on a session that is already
                // invalidated; that case is swallowed so the original authentication error is the
                // one rethrown.
                getSession().invalidate();   
            } catch (Exception e) {
                // La session peut deja etre invalidee.
            }
            throw ex;
        }
    }

    /**
     * Runs the optional logon/logout extension, unregisters the session from its schema, traces
     * the logout, and only then clears and invalidates the session. These steps read the session
     * first, so invalidating earlier would make them fail.
     */
    @Override
	public void logout() throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[logout]");}
        try {
            if (CxfBusinessExtensionFactory.exist(IBusinessExtensionLogonLogout.class)) {
                CxfBusinessExtensionFactory.get(IBusinessExtensionLogonLogout.class).onLogout(getSession());
            }
            // A missing session context only skips the schema unregistration; the logout trace
            // still runs.
            if (getSessionContext()!=null) {getSessionContext().getSchemaContext().registerLogout(getSession());} 
            CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession()).traceLogout();
            
            CxfWebUtils.removeContext(getSession());
            getSession().invalidate();
        } catch (Exception ex) {
            logger.error("[logout] " + ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Returns a translated message: the not-connected text when no user is in the session,
     * otherwise the welcome text filled with the user's complete name.
     */
    @Override
	public String testConnected() throws CxfException {
        logger.info("[testConnected]");
        CxfSessionContext contextInfo = getSessionContext();
        if ((contextInfo == null) || (contextInfo.getUser() == null)) {
            return getTraduct().getString("connection.notConnected");
        }
        return getTraduct().getString("connection.welcome", contextInfo.getUser().getCompleteName());
    }

    @Override
	public CxuProfilInfo createProfil(String nom, String prenom, String email, String password, String securityQuestion, String securityAnswer, CxsApplicationLicenseInfo applicationLicenseInfo)
            throws CxfException {
        CxfBusinessFacade.getCxsProfilBusiness(getSession()).createProfil(nom, prenom, email, password, securityQuestion, securityAnswer, applicationLicenseInfo);
        return logon(email, password);
    }

    @Override
	public void doUpgrade() throws CxfException {
        logger.info("[doUpgrade]");
        CxsApplicationVersionDAO versionBusiness = CxfBusinessFacade.getCxsApplicationVersionBusiness(getSession());
        // getRealPath("") gives the file-system path of the web application root, which the
        // version object uses for the upgrade.
        versionBusiness.doUpgrade(getServletContext().getRealPath(""));
    }

    /**
     * Doit valider le mot de passe fourni dans le loginform de GWT.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// The thread id is pushed onto the log4j nested diagnostic context so that every log line
    	// of this request is tagged; the finally block pops it.
    	NDC.push("[Thread=" + Thread.currentThread().getId() + "]");
    	Logger.getRootLogger().info("[doGet] start-----------------------------------------------------------------------");
    	try {
    	
	        String defaultInterfacePage = req.getParameter("cx.appPage");
	        // In form mode the target is built as "/WEB-INF/" plus a page name plus a query
	        // string, then forwarded server-side.
	        if ("form".equals(req.getParameter("cx.loginRedirect"))) {
	            logger.info("[doGet] cx.loginRedirect=form");
	            StringBuffer re = new StringBuffer();
	            re.append("/WEB-INF/");
	            // Records whether a query separator has been written: the first parameter gets "?"
	            // and later ones "&". For example, locale=fr followed by foo=1 gives
	            // "/WEB-INF/main.html?locale=fr&foo=1".
	            boolean cmdChar = false;
	            
	            // Without a principal, no page name is appended, so the target is "/WEB-INF/"
	            // followed only by the copied parameters.
	            if (req.getUserPrincipal() != null && req.getUserPrincipal().getName() != null) {
	                GenericPrincipal userPrincipal = (GenericPrincipal)req.getUserPrincipal();
	                boolean isAdmin;
	                // In SaaS mode the upper-cased name must start with "ADMIN@", so "admin@demo"
	                // qualifies. Otherwise only the exact name "admin", in any case, qualifies.
	                if (CxfServerConfig.getInstance().isSAAS()) {
	                    // En mode SAAS on controle qu'il s'agit bien d'un admin de l'instance
	                    // Les admins sont identifiés avec admin@nomInstance
	                    isAdmin = userPrincipal.getName().toUpperCase().startsWith("ADMIN@");
	                } else {
	                    // Mode normal
	                    isAdmin  = "admin".equalsIgnoreCase(userPrincipal.getName());
	                }
	                if (isAdmin) {
	                    /* Si c'est l'admin, on va toujours vers la page par defaut. */
	                    re.append(defaultInterfacePage);
	                    CxfJPA jpa = null;
	                    try {
	                        // Building the JPA context through getSchemaContext also creates and
	                        // stores the session's schema context when none exists yet.
	                        jpa = new CxfJPA(getSchemaContext(req, userPrincipal.getName()));
	                        String langueAbreviation = "en"; 
	                        try {
	                            // Takes the first language flagged as default. If none exists, the
	                            // browser's language is used, and a null abbreviation adds no
	                            // locale parameter.
	                            Query objQuery = jpa.getEM().createQuery("Select obj.abreviation from CxsLangueInfo obj where obj.temDefault=1",Object[].class);
	                            objQuery.setMaxResults(1);
	                            langueAbreviation = (String)objQuery.getSingleResult();
	                        } catch (NoResultException e) {
	                            // On n'a pas trouvé de langue par defaut, on prend la langue du browser
	                            if (req.getLocale()!=null) {
	                                langueAbreviation = req.getLocale().getLanguage();
	                            }
	                        }
	                        if (langueAbreviation != null) {
	                            re.append(cmdChar ? "&" : "?");
	                            re.append("locale=");
	                            re.append(langueAbreviation);
	                            cmdChar = true;
	                        }
	                    } catch (Exception e) {
	                        logger.warn("[doGet] Getting default locale for admin : " + e.getMessage());
	                        String message;
	                        if (e instanceof CxfException) {
	                            message = ((CxfException)e).getMessage();
	                        } else {
	                            message = "";
	                        }
	                        resp.sendRedirect(getServletConfig().getServletContext().getContextPath() + "/error.html?m=" + message);
	                        req.getSession().invalidate();
	                        return;
	                    } finally {
	                        if (jpa != null) {
	                            jpa.close();
	                        }
	                    }
	                } else {
	                    CxfJPA jpa = null;
	                    try {
	                        jpa = new CxfJPA(getSchemaContext(req, userPrincipal.getName()));
	                        // Fetches the interface number, language abbreviation, stored password
	                        // hash and id for the upper-cased logon id, limited to the first row.
	                        Query objQuery = jpa.getEM().createQuery("Select obj.userInterface,obj.cxsLangue.abreviation,obj.password,obj.id from CxsProfilInfo obj where obj.logonID=:logonID", Object[].class);
	                        objQuery.setParameter("logonID",userPrincipal.getName().toUpperCase());
	                        objQuery.setMaxResults(1);
	                        Object[] selectResult = null;
	                        try {
	                            selectResult = (Object[])objQuery.getSingleResult();
	                        } catch (NoResultException e) {
	                            String message = "Unknown logon id";
	                            resp.sendRedirect(getServletConfig().getServletContext().getContextPath() + "/error.html?m=" + CxfJavaUtils.encodeURIComponent(message));
	                            req.getSession().invalidate();
	                            return;
	                        }
	                        String profilPassword = (String)selectResult[2];
	                        Integer profilId = (Integer)selectResult[3];
	                        
	                        // A CxfException from the password check falls into the catch below
	                        // and becomes an error redirect carrying its message.
	                        validatePassword(jpa, userPrincipal.getName().toUpperCase(), userPrincipal.getPassword(), profilPassword, profilId);
	                        
	                        Integer profilUserInterface = (Integer)selectResult[0];
	                        // A positive interface number n selects the request parameter
	                        // "cx.appPage" + n when it is present; for example, 2 reads
	                        // cx.appPage2. Otherwise the default page is used.
	                        if (profilUserInterface>0 && req.getParameter("cx.appPage" + profilUserInterface) != null) {
	                            re.append(req.getParameter("cx.appPage" + profilUserInterface));
	                        } else {
	                            re.append(defaultInterfacePage);
	                        }
	                        String profilCxsLangueAbreviation = (String)selectResult[1];
	                        if (profilCxsLangueAbreviation != null) {
	                            re.append(cmdChar ? "&" : "?");
	                            re.append("locale=");
	                            re.append(profilCxsLangueAbreviation);
	                            cmdChar = true;
	                        }
	                    } catch (Exception e) {
	                        logger.error("[doGet] Getting locale for principal : " + e.getMessage());
	                        String message = e.getMessage();
	                        // The message is URL-encoded so that it can travel as the m query
	                        // parameter of the error page.
	                        resp.sendRedirect(getServletConfig().getServletContext().getContextPath() + "/error.html?m=" + CxfJavaUtils.encodeURIComponent(message));
	                        req.getSession().invalidate();
	                        return;
	                    } finally {
	                        if (jpa != null) {
	                            jpa.close();
	                        }
	                    }
	                }
	            }
	            // Copies every request parameter whose name does not start with "cx." into the
	            // query. For a parameter with several values, getParameter yields only the first
	            // value.
	            Enumeration<?> parameterNames = req.getParameterNames();
	            while (parameterNames.hasMoreElements()) {
	                String paramName = (String)parameterNames.nextElement();
	                if (!paramName.startsWith("cx.")) {
	                    re.append(cmdChar ? "&" : "?");
	                    re.append(paramName);
	                    re.append("=");
	                    re.append(req.getParameter(paramName));
	                    cmdChar = true;
	                }
	            }
	            // The anchor is appended after the query as a URL fragment.
	            if (req.getParameter("cx.anchor") != null) {
	                re.append('#');
	                re.append(req.getParameter("cx.anchor"));
	            }
	
	            // The path is checked for parent-directory segments before forwarding, so the
	            // dispatched target cannot leave /WEB-INF.
	            if (!staysInWebInf(re.toString())) {
	                String message = "Unknown login parameters";
	                resp.sendRedirect(getServletConfig().getServletContext().getContextPath() + "/error.html?m=" + CxfJavaUtils.encodeURIComponent(message));
	                req.getSession().invalidate();
	                return;
	            }
	            // A server-side forward is used because a client redirect cannot reach resources
	            // under /WEB-INF.
	            RequestDispatcher dispatcher = req.getRequestDispatcher(re.toString());
	            dispatcher.forward(req, resp);
	            logger.info("[doGet] " + re.toString());
	            return;
	        } else if ("iframe".equals(req.getParameter("cx.loginRedirect"))) {
	            logger.info("[doGet] cx.loginRedirect=iframe");
	            // In iframe mode the response is only a script that calls loadApp in the parent
	            // window.
	            resp.getOutputStream().print("<script>window.parent.loadApp();</script>");
	            return;
	        } else {
	            // A missing or unrecognised cx.loginRedirect value ends in the error page, and the
	            // session is invalidated.
	            String message = "Unknown login parameters";
	            resp.sendRedirect(getServletConfig().getServletContext().getContextPath() + "/error.html?m=" + CxfJavaUtils.encodeURIComponent(message));
	            req.getSession().invalidate();
	        }
    	} finally {
    		// Runs on every exit path: it clears the thread's entity managers, logs the end of the
    		// request and pops the diagnostic context.
    		CxfJPA.clearAllEM();
    		Logger.getRootLogger().info("[doGet] end");
    		NDC.pop();
    	}
    }
    
    /**
     * Checks only the part before the first '?', split on forward and back slashes. A segment is
     * rejected when it equals ".." after any %2e, in any case, is replaced by a dot. For example,
     * "/WEB-INF/../x.jsp" and "/WEB-INF/%2E%2e/x" return false, while "/WEB-INF/a..b/x" returns
     * true.
     */
    private static boolean staysInWebInf(String target) {
        int queryIndex = target.indexOf('?');
        String path = queryIndex >= 0 ? target.substring(0, queryIndex) : target;
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.replaceAll("(?i)%2e", "."))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles four cases in order. An empty stored password is replaced by the hash of the entered
     * one. A matching hash is accepted. A mismatch is accepted and overwrites the stored hash when
     * more than one security role is configured. Otherwise the failure is recorded. Each accepted
     * case resets the failed-attempt counter to zero; each failure throws the same message, so the
     * caller cannot tell which case failed.
     */
    private void validatePassword(CxfJPA jpa, String logonID, String enteredPassword, String profilPassword, Integer profilId) throws CxfException {
        if (CxfJavaUtils.isValeurVide(profilPassword)) {
            // (1) Le password est vide
            // Peut etre que le admin a change la valeur a vide.
            // Si c'est le cas, on enregistre le password envoye par le LoginForm.
            jpa.beginTransaction();
            // Runs inside the transaction opened just before. The native update matches on logon
            // id, so every row with that id receives the new hash. On failure the transaction is
            // rolled back and a generic error is thrown.
            try {
                Query updQuery = jpa.getEM().createNativeQuery("Update cxs_profil Set PRO_PASSWORD=? WHERE PRO_LOGON_ID=?");
                updQuery.setParameter(1, CxfJavaUtils.encrypt(enteredPassword));
                updQuery.setParameter(2, logonID);
                updQuery.executeUpdate();
                jpa.commitTransaction();
            } catch (Exception e) {
                logger.error("[doGet] Register new password error : " + e.getMessage());
                jpa.rollbackTransaction();
                throw new CxfException("Invalid user or password !");
            }
            // The failed-attempt counter is reset only after the update has committed.
            CxfLogonUtils.setFailedLoginAttempts(jpa, profilId, 0);
        } else if (profilPassword.equals(CxfJavaUtils.encrypt(enteredPassword))) {
            // (2) Le password fourni a le meme hash que celui en base
            CxfLogonUtils.setFailedLoginAttempts(jpa, profilId, 0);
        } else if (CxfServerConfig.getInstance().getSecurityRoles().size()>1) {
            // (3) Si le mot de passe est different et si on est en LDAP, on veut
            // essayer de l'enregistrer
            // TODO Voir si ceci est une bonne idée. On devrait comparer avec le LDAP
            jpa.beginTransaction();
            // This is the same update as the empty-password case. It is reached only when the
            // server configuration lists more than one security role.
            try {
                Query updQuery = jpa.getEM().createNativeQuery("Update cxs_profil Set PRO_PASSWORD=? WHERE PRO_LOGON_ID=?");
                updQuery.setParameter(1, CxfJavaUtils.encrypt(enteredPassword));
                updQuery.setParameter(2, logonID);
                updQuery.executeUpdate();
                jpa.commitTransaction();
            } catch (Exception e) {
                logger.error("[doGet] Update principal password for LDAP : " + e.getMessage());
                jpa.rollbackTransaction();
                throw new CxfException("Invalid user or password !");
            }
            CxfLogonUtils.setFailedLoginAttempts(jpa, profilId, 0);
        } else {
            // (4) Rien ne convient. On loggue l'erreur.
            CxfLogonUtils.recordLoginFailedAttempt(jpa, profilId);
            // The failed attempt is recorded before the exception is thrown, so it is counted even
            // though the request then ends.
            throw new CxfException("Invalid user or password !");
        }

    }

    @Override
    public CxsApplicationLicenseInfo checkApplicationLicense(String applicationLicenseKey) throws CxfException {
        // Exempt from the logon requirement, so a licence key can be checked before any session
        // exists.
        CxsApplicationLicenseBusiness licenseBusiness = (CxsApplicationLicenseBusiness)CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession());
        return licenseBusiness.checkApplicationLicense(applicationLicenseKey);
    }

	@Override
	public void startScheduler() throws CxfException {
		if (logger.isDebugEnabled()) {logger.debug("[startScheduler]");}
		getQuartz().startScheduler();
	}

	@Override
	public void stopScheduler() throws CxfException {
		if (logger.isDebugEnabled()) {logger.debug("[stopScheduler]");}
		getQuartz().stopScheduler();
	}

	@Override
	public Integer isSchedulerStarted() throws CxfException {
		if (logger.isDebugEnabled()) {logger.debug("[isSchedulerStarted]");}
		// The boolean is returned as an Integer: 1 when the scheduler is started, 0 otherwise.
		return getQuartz().isSchedulerStarted() ? 1 : 0;
	}

    @Override
    public String getSchedulerJobs() throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[getSchedulerJobs]");}
        return getQuartz().getSchedulerJobs();
    }

    /**
     * Loads the menus of the resource and drops those tied to another module. With a session, it
     * also keeps only menus of permitted modules, hides entries the user's rights deny, and
     * translates them. Without a session context, the module-filtered list is returned
     * untranslated.
     */
    @Override
    public Collection<XMLMenuDesc> getMenusSelonRights(String ressource, String module) throws CxfException {
        logger.info("[getMenus]");
        Collection<XMLMenuDesc> menus = new CxsCustomMenuBusiness(getNewBusinessContext()).getMenuInfoList(ressource);

        Collection<XMLMenuDesc> result = new ArrayList<XMLMenuDesc>(menus);
        // Selon le module
        if (module != null) {
            // Iterates the original collection while removing from the copy, which avoids a
            // ConcurrentModificationException. Menus without a module are always kept.
            for (XMLMenuDesc xmlMenuDesc : menus) {
                if (xmlMenuDesc.getModule() != null && !xmlMenuDesc.getModule().equals(module)) {
                    result.remove(xmlMenuDesc);
                }
            }      
        }

        // Selon les modules activé du licensing
        if (getSessionContext() != null) {
            List<String> allModules = new ArrayList<String>();
            // Licence options are split on commas without trimming, so "sales, stock" yields
            // "sales" and " stock".
            if (getSessionContext().getApplicationLicenseInfo() != null && getSessionContext().getApplicationLicenseInfo().getOptions() != null && getSessionContext().getApplicationLicenseInfo().getOptions().trim().length() > 0) {
                // Portal users get only the portal module and help, whatever the licence lists.
                if (getSessionContext().getUser().isPortail()) {
                    allModules.add("jalreriaPortail");
                    allModules.add("help");
                } else {
                    String[] modules =  getSessionContext().getApplicationLicenseInfo().getOptions().split(",");
                    allModules.addAll(Arrays.asList(modules));
                    // Non-portal users lose the portal module even when it is licensed.
                    // List.remove(Object) removes only its first occurrence.
                    allModules.remove("jalreriaPortail");
                    allModules.add("jalreriaParam");
                    allModules.add("jalreriaAdmin");
                    allModules.add("goto");
                    allModules.add("help");
                }
            } else {
                if (getSessionContext().getUser().isPortail()) {
                    allModules.add("jalreriaPortail");
                    allModules.add("help");
                } else {
                    // With no licence options, every known module id is allowed, before the same
                    // portal removal and added modules as above.
                    allModules.addAll(CxfSharedUtils.getModuleIds().keySet());
                    allModules.remove("jalreriaPortail");
                    allModules.add("jalreriaParam");
                    allModules.add("jalreriaAdmin");
                    allModules.add("goto");
                    allModules.add("help");
                }
            }
            MenusConfig.menusSelonModules(result, allModules);
            
            // Selon les droits
            CxsApplicationConfigInfo hideDisabledInfo = new CxsApplicationConfigBusiness(getNewBusinessContext()).getByKey("cxf.menu.hideDisabled");
            // A missing cxf.menu.hideDisabled entry, or the value "1", removes inaccessible
            // entries. Any other value keeps them in the list.
            if (hideDisabledInfo == null || "1".equals(hideDisabledInfo.getValue())) {
                // Le defaut est de retirer ce qui n'est pas accessible
                MenusConfig.removeSelonRights(result, getSessionContext().getUser().getRights());
            }

            // Traduction
            MenusConfig.traductMenus(result, getSessionContext().getTraduct());
        }
        return result;
    }

    @Override
    public Collection<XMLMenuDesc> getAllMenus(String ressource) throws CxfException {
        logger.info("[getMenus]");
        Collection<XMLMenuDesc> menus = new CxsCustomMenuBusiness(getNewBusinessContext()).getMenuInfoList(ressource);
        Collection<XMLMenuDesc> result = new ArrayList<XMLMenuDesc>(menus);
        // Selon les modules activé du licensing
        if (getSessionContext() != null && getSessionContext().getApplicationLicenseInfo() != null && getSessionContext().getApplicationLicenseInfo().getOptions() != null && getSessionContext().getApplicationLicenseInfo().getOptions().trim().length() > 0) {
            String[] modules =  getSessionContext().getApplicationLicenseInfo().getOptions().split(",");
            List<String> allModules = new ArrayList<String>();
            allModules.addAll(Arrays.asList(modules));
            allModules.add("jalreriaPortail");
            allModules.add("jalreriaParam");
            allModules.add("jalreriaAdmin");
            allModules.add("goto");
            allModules.add("help");
            MenusConfig.menusSelonModules(result, allModules);
        }
        MenusConfig.traductMenus(result, getSessionContext().getTraduct());
        return result;
    }

    @Override
    public String getMailConfig(int profilId) throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[getMailConfig]");}
        // The mail configuration of the given profile is returned as a JSON string built by the
        // preference business object.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getMailConfigAsJSON(profilId);
    }

    @Override
    public void saveMailConfig(int profilId, String strMailConfig) throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[saveMailConfig]");}
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).saveMailConfig(profilId, strMailConfig);
    }

    @Override
    public void testMailConfig(String strMailConfig) throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[testMailConfig]");}
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).testMailConfig(strMailConfig);
    }

    @Override
    public Boolean hasCustomMailConfig(int profilId) throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[hasCustomMailConfig]");}
        // Returns true when a profile-specific mail configuration exists, and false when the
        // lookup returns null.
        if (new CxsProfilPreferenceBusiness(getNewBusinessContext()).getProfilMailConfig(profilId)!=null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String resetMailConfig(int profilId) throws CxfException {
        if (logger.isDebugEnabled()) {logger.debug("[resetMailConfig]");}
        // Returns the string produced by the preference business object after it resets the
        // profile's mail configuration.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).resetProfilMailConfig(profilId);
    }

}
