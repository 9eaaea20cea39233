package com.jalreria.framework.web;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.web.config.CxfWebConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Acces aux contextes (session, schema, locale GWT) ranges dans la session http.
 */
public class CxfWebUtils {

	/** Une session invalidee (ou la session factice hors requete de CxfBaseServlet) ne contient rien. */
	private static Object getAttribute(HttpSession session, String key) {
		try {
			return session.getAttribute(key);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/** @return le contexte de session, ou null si l'utilisateur n'est pas connecte */
	public static CxfSessionContext getSessionContext(HttpSession session) {
		return (CxfSessionContext) getAttribute(session, CxfWebConstants.SESSION_CONTEXT_KEY);
	}

	public static void setSessionContext(HttpSession session, CxfSessionContext sessionContext) {
		// Unlike the guarded reads, writing to an invalidated session throws
		// IllegalStateException.
		session.setAttribute(CxfWebConstants.SESSION_CONTEXT_KEY, sessionContext);
	}

	/** @return le contexte de schema de la session, ou null */
	public static CxfSchemaContext getSchemaContext(HttpSession session) {
		return (CxfSchemaContext) getAttribute(session, CxfWebConstants.SCHEMA_CONTEXT_KEY);
	}

	public static void setSchemaContext(HttpSession session, CxfSchemaContext schemaContext) {
		session.setAttribute(CxfWebConstants.SCHEMA_CONTEXT_KEY, schemaContext);
	}

	/** Retire les contextes de session et de schema ; la session http reste ouverte. */
	public static void removeContext(HttpSession session) {
		// Not guarded either: an invalidated session throws IllegalStateException here.
		session.removeAttribute(CxfWebConstants.SESSION_CONTEXT_KEY);
		session.removeAttribute(CxfWebConstants.SCHEMA_CONTEXT_KEY);
	}

	/** @return la locale envoyee par le client GWT au chargement, ou null */
	public static String getGwtLocale(HttpSession session) {
		return (String) getAttribute(session, CxfWebConstants.GWT_LOCALE_KEY);
	}

	public static void setGwtLocale(HttpSession session, String gwtLocale) {
		session.setAttribute(CxfWebConstants.GWT_LOCALE_KEY, gwtLocale);
	}

	/** @return un nouveau contexte metier sur le contexte de session (qui doit exister) */
	public static CxfBusinessContext getNewBusinessContext(HttpSession session) {
		return new CxfBusinessContext(getSessionContext(session));
	}

	/**
	 * @return les repertoires du schema de la session : celui du contexte de session, sinon celui
	 *         range dans la session, sinon les repertoires par defaut
	 */
	public static CxfSchemaDirectories getDirectories(HttpSession session) {
		CxfSessionContext sessionContext = getSessionContext(session);
		if (sessionContext != null && sessionContext.getSchemaContext() != null) {
			return sessionContext.getSchemaContext().getDirectories();
		}
		CxfSchemaContext schemaContext = getSchemaContext(session);
		if (schemaContext != null) {
			return schemaContext.getDirectories();
		}
		// Built anew on each call when no schema is known, and never stored in the session.
		return new CxfSchemaDirectories();
	}

	public static CxfSchemaDirectories getDirectories(HttpServletRequest request) {
		// getSession() creates a session when the request has none. A fresh session holds no
		// context, so it gets the default directories.
		return getDirectories(request.getSession());
	}

	/** @return adresse IP du client */
	public static String getRemoteIP(HttpServletRequest request) {
		// This is the address of the direct peer. Forwarded headers are not read, so behind a
		// proxy it is the proxy's address.
		return request.getRemoteAddr();
	}

	/** @return l'adresse de l'application, ex. http://host:8080/chronolist */
	public static String getBaseUrl(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getScheme()).append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (!(("http".equalsIgnoreCase(request.getScheme()) && port == 80) || ("https".equalsIgnoreCase(request.getScheme()) && port == 443))) {
			sb.append(':').append(port);
		}
		// The root context path is empty, so nothing follows the host and port.
		sb.append(request.getContextPath());
		return sb.toString();
	}
}
