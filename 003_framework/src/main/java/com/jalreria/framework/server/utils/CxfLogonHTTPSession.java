package com.jalreria.framework.server.utils;

import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * The anonymous must not have a Session Object.
 * It could be first set in the login operation.
 * If is not set : 
 * The profil have logged has anonymous.
 * If is set :
 * The profil have get an account.
 */
public class CxfLogonHTTPSession {
	
	
	/**
	 * To compare HTTPSession objects according to their ID : Avoid the duplicates in TreeSet Collections
	 */
	public static class SessionComparator implements Comparator<HttpSession> {
		@Override
		public int compare(HttpSession o1, HttpSession o2) {
			// TreeSet uses this comparison instead of equals, so two session objects with the same
			// ID are one entry.
			return o1.getId().compareTo(o2.getId());
		}
		
	}
	
	/**
	 * Map each HttpSession REGISTERED for a NAMED CxuProfil
	 */
	protected Map<Integer,HttpSession> namedProfileSessions = new TreeMap<Integer,HttpSession>();

	/**
	 * Map each HttpSession's TreeSet REGISTERED for a GENERIC CxuProfil
	 */
	protected Map<Integer,Set<HttpSession>> genericProfileSessions = new TreeMap<Integer,Set<HttpSession>>();

	
	private static Logger logger = Logger.getLogger (CxfLogonHTTPSession.class);

	/**
	 * Called for each registration of a profil.
	 * Example : Registration sera appelé pour une demande de clef S_ANON_GENERIC_LOGONID<br>
	 *  - ensuite pour l'authentification avec S_ANON_GENERIC_LOGONID et SecurCard<br>
	 *  - demande de création d'un compte ou connexion = Registration sera appelé avec une autre session<br>
	 * @param session : Current profil connection
	 * @throws CxfAuthenticationException 
	 */
	public synchronized void validateLogon(CxfSessionContext sessionContext, HttpSession session) throws CxfAuthenticationException {
		if(logger.isDebugEnabled())logger.debug("[validateLogon]");
		// A context without a profile ID is neither registered nor counted.
		if(sessionContext==null || sessionContext.getUser().getProfilID()==null) return;
		CxuProfilInfo 		currentProfil = sessionContext.getUser();
		
		// Generic profiles may hold many sessions at once; named profiles hold one.
		if(CxfServerConfig.getInstance().isGenericProfil(currentProfil.getLogonID())) {
			if(logger.isDebugEnabled())logger.debug("[validateLogon] register new genericProfileSession "+currentProfil.getProfilID());

			Set<HttpSession> sessions = genericProfileSessions.get(currentProfil.getProfilID());
			if(sessions==null) {
				sessions = new TreeSet<HttpSession>(new SessionComparator());
				genericProfileSessions.put(currentProfil.getProfilID(), sessions);
			}
			sessions.add(session);
		} else {
			if(logger.isDebugEnabled())logger.debug("[validateLogon] register new namedProfileSession "+currentProfil.getProfilID());
			// Destroy the old session to replace by the new
			HttpSession httpSession = namedProfileSessions.get(currentProfil.getProfilID());
			if (httpSession != null) {
				// Registering the same session again keeps it. A different earlier session is
				// dropped and invalidated, which ends the profile's previous login.
				if(session.getId().equals(httpSession.getId()) ==false) {
					if(logger.isDebugEnabled())logger.debug("[validateLogon] old namedProfileSession foud. destroy it");
					namedProfileSessions.remove(currentProfil.getProfilID());
					// invalidate throws IllegalStateException on a session that is already
					// invalidated. That exception is ignored so registration goes on.
					try {httpSession.invalidate();} catch (Exception e) {}
				}
			}
			namedProfileSessions.put(currentProfil.getProfilID(), session);
		}
		
		CxsApplicationLicenseInfo license = sessionContext.getApplicationLicenseInfo();
		if (license == null || license.getMaxRecords() == null) return;
		Integer 	maxProfils = (Integer) license.getMaxRecords().get("cxsProfil");
		Integer 	maxDemandeurs = (Integer) license.getMaxRecords().get("cxsProfilPortail");
		// The limit is the sum of both license counts, and an absent key adds 0.
		int 		maxUsers = 0;
		if (maxProfils != null) {
			maxUsers += maxProfils;
		}
		if (maxDemandeurs != null) {
			maxUsers += maxDemandeurs;
		}
		
		// Not restricted or deactivated users
		if (maxUsers<=0) return;
		
		// The count runs after registration, so the session being validated is included in the
		// total.
		int nbTotalSessions = namedProfileSessions.size();
		for(Integer profilID:genericProfileSessions.keySet()) {
			nbTotalSessions += genericProfileSessions.get(profilID).size();
		}
		if (nbTotalSessions > maxUsers) {
			throw new CxfAuthenticationException("MAX SESSIONS : " + sessionContext.getTraduct().getString("all.maxProfilsReached", maxUsers + ""));
		}
	}

	/**
	 * To remove from registration the Session
	 * @param session
	 */
	public void logout(HttpSession session) {
		if(logger.isDebugEnabled())logger.debug("[logout]");
		synchronized (namedProfileSessions) {
			if(logger.isDebugEnabled())logger.debug("[logout] in synchronized namedProfileSessions. Lenght="+namedProfileSessions.size());
			// IDs are collected first, because removing from the map while iterating its keySet
			// would throw ConcurrentModificationException.
			List<Integer> toRemove = new ArrayList<Integer>();
			for(Integer profilID : namedProfileSessions.keySet()) {
				HttpSession registeredSession = namedProfileSessions.get(profilID);
				if(registeredSession==null) {
					logger.warn("[logout] Found registered null session for profil "+profilID);
					continue;
				}
				if(registeredSession.equals(session)) {
					toRemove.add(profilID);
				}
				
			}
			if(toRemove.size()>0) {
				for(Integer profilID : toRemove) {
					namedProfileSessions.remove(profilID);
				}
			} else {
				logger.warn("[logout] Not found registered session for current profil");
			}
		}
		synchronized (genericProfileSessions) {
			for(Integer profilID : genericProfileSessions.keySet()) {
				Set<HttpSession> sessions = genericProfileSessions.get(profilID);
				// Emptied sets stay in the map and add 0 to the session count.
				if(sessions.contains(session)) {
					sessions.remove(session);
				}
			}
		}

	}
}
