package com.jalreria.framework.web.config;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/*------------------------------------------------------------------------------
 * Filtre servlet d'authentification : laisse passer toutes les requêtes
 * et fournit des utilitaires de gestion des cookies.
 */

public final class CxfAuthenticationFilter implements Filter {
	
    private static final Logger logger = Logger.getLogger(CxfAuthenticationFilter.class);
    private static final Integer NB_HEURES_COOKIES = 1;    //Heures de validité des cookies

    /** Renvoie toujours True pour ne pas contraindre l'utilisation. */
    public boolean isAuthenticated(HttpServletRequest request) {
    	// Every request counts as authenticated; doFilter does not call this method either.
    	return true;
    }
    
    /** Initialise le filtre. */
    public void init(FilterConfig filterConfig) 
    	throws ServletException {
        logger.info("[init] Filter is active");
    }

    /** Ne fait rien. */
    public void destroy() {
    }

    /** Filtre les requêtes HTTP. */
    public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

    	logger.info("[doFilter] -------------------------------------------------------");
    	HttpServletRequest request = (HttpServletRequest) req;
    	
        logger.info("[doFilter] "+ request.getRequestURI() + "Does not match any config");
        // The request always goes on down the chain, whatever its URI.
        chain.doFilter(request, response);
    }

    /** Renvoie la valeur d'un cookie à partir de son nom. */
    static public String getCookie(final HttpServletRequest httpRequest, final String cookieName) {
		String cookieValue = null;
		// Récupère le cookie avec le nom correspondant
		Cookie[] cookies = httpRequest.getCookies();
		// getCookies() returns null when the request carries no cookie at all, so this guard is
		// what keeps the loop from failing; the caller then gets null, the same as for a name not
		// found.
		if (cookies==null) return cookieValue;
			
		for (int i=0;i<cookies.length;i++) {
			// Only the first cookie with this name counts; later duplicates, for example the same
			// name set on another path, are ignored.
			if (cookieName.equals(cookies[i].getName())) {
				cookieValue = cookies[i].getValue();
				break;
			}
		}
		return cookieValue;
	}

	/** Crée un cookie dont la durée de validité est de NB_HEURES_COOKIES heures.
	 * Le cookie est crée uniquement s'il n'existe pas déjà. */
    static public void createCookie(final HttpServletRequest httpRequest, final ServletResponse response,
    		final String cookieName, final String cookieValue) {
    	
    	// Vérifie que le cookie est déjà positionné (cas où déjà existant coté client)
    	if (getCookie(httpRequest, cookieName)!=null) return;
    	
    	// Ajout du cookie dans le navigateur
    	HttpServletResponse httpResponse = (HttpServletResponse)response;
    	Cookie browserCookie = new Cookie(cookieName, cookieValue);
    	// Max age is in seconds: with NB_HEURES_COOKIES at 1 this gives 60*60*1 = 3600 seconds.
    	browserCookie.setMaxAge(60*60*NB_HEURES_COOKIES);
    	// The path must match the one used in deleteCookie, or the browser keeps the cookie as a
    	// separate entry and the deletion does nothing.
    	browserCookie.setPath("/");
    	httpResponse.addCookie(browserCookie);
	}
	
	/** Supprime un cookie si existant. */
	static public void deleteCookie(
			final HttpServletRequest httpRequest, final HttpServletResponse httpResponse,
			final String cookieName, final String cookieValue) {
	
		// Vérifie que le cookie est présent
		if (getCookie(httpRequest, cookieName)==null) return;
		
		// Suppression du cookie dans le navigateur
		Cookie browserCookie = new Cookie(cookieName,cookieValue);
		// A max age of 0 tells the browser to drop the cookie at once; the value given is sent but
		// has no lasting effect.
		browserCookie.setMaxAge(0);
		browserCookie.setPath("/");
		httpResponse.addCookie(browserCookie);
	}

}
