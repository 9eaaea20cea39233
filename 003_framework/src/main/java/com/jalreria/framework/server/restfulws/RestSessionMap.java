/*
 * Keeps every live REST session in one process-wide map from token to RestSession; the enum
 * singleton makes sure the map and its cleanup thread exist only once. addSession first drops any
 * earlier session of the same logon ID from the same IP, then creates a random token and stores a
 * fresh session. getSession looks the token up, rejects missing or expired entries and otherwise
 * slides the expiry forward. A daemon thread started in the constructor sweeps out expired entries
 * every two hours. Each full-map iteration holds the map's own lock, because the synchronized
 * wrapper does not guard iterators.
 */
package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Utilize for rest authentication.
 */
public enum RestSessionMap {

    /**
     * Singleton implementation
     */
    INSTANCE;

    /**
     * IP param json name
     */
    public static final String PARAM_IP ="ip";
    
    /**
     * Sliding window: each addSession and each successful getSession set the expiry to now plus
     * this many minutes.
     */
    private static final int SESSION_TIMEOUT_MINUTES = 30;
    private static final int CLEANNING_THREAD_CYCLE_HOURS = 2;
    private static final int TOKEN_BITS = 256;
    /**
     * One shared generator serves all token creation.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
    
    /**
     * All the sessions
     */
    private Map<String, RestSession> allSessions = Collections.synchronizedMap(new HashMap<String, RestSession>());

    /**
     * Private constructor
     */
    private RestSessionMap() {
        // Calls clean() once right away, then once per cycle; an interrupt prints the trace and
        // ends the loop for good.
        Thread cleanningThread = new Thread() {
            @Override
            public void run() {
                while(true) {
                    clean();
                    try {
                        // 1000*60*60*2 = 7,200,000 ms, which still fits in an int.
                        Thread.sleep(1000 * 60 * 60 * CLEANNING_THREAD_CYCLE_HOURS);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        // A daemon thread does not keep the JVM alive at shutdown.
        cleanningThread.setDaemon(true);
        cleanningThread.start();
    }
    
    public static String addSession(CxfSessionContext sessionContext, JSONObject otherParams) throws JSONException, CxfException {
        // Needs a logged-in user and an "ip" entry in otherParams; getString throws JSONException
        // if that key is absent.
        String username = sessionContext.getUser().getLogonID();
      //One session per IP
        String ip = otherParams.getString(PARAM_IP);
        // Runs before the put, so only older sessions of this user from this IP are dropped and
        // never the new one.
        removeSessions(username, ip);
        // A random integer of up to 256 bits, printed in base 36, gives at most 50 characters
        // (36^50 exceeds 2^256); leading zeros are not printed, so token lengths vary.
        String token = new BigInteger(TOKEN_BITS, TOKEN_RANDOM).toString(36);

       RestSession restSession = new RestSession(token, sessionContext, otherParams); 
       // The expiry is set before the session becomes visible in the map.
       resetTimeout(restSession);
       INSTANCE.allSessions.put(token, restSession);

       return token;
    }

    /**
     * @return the session context found for this token
     * @throws CxfAuthenticationException
     */
    public static CxfSessionContext getSession(String token) throws CxfAuthenticationException {
        
        RestSession restSession = INSTANCE.allSessions.get(token); 

        // Expired entries are not removed here; they stay until the next sweep or a later login by
        // the same user from the same IP.
        if (restSession == null || restSession.isExpired()) {
            throw new CxfAuthenticationException("Session expired!");
        } else {
        	// Each successful lookup restarts the 30-minute window from now, so a client that
        	// keeps calling never expires.
        	resetTimeout(restSession);
        	
            return restSession.getSessionContext();
        }
    }

    /**
     * Remove and return the session in the map that matching with the key given in parameter.
     * @param key
     * @return {@link RestSession}
     */
    public static RestSession removeSession(String key) {
        // Returns null for an unknown token, with no error raised.
        return INSTANCE.allSessions.remove(key);
    }

    /**
     * Remove the sessions already opened by this user from this IP
     */
    private static void removeSessions(String username, String ip) {
        // Iterating a synchronized map needs its lock held by hand; otherwise a concurrent put
        // could cause a ConcurrentModificationException.
        synchronized (INSTANCE.allSessions) {
        Iterator<Map.Entry<String, RestSession>> iterator = INSTANCE.allSessions.entrySet().iterator();
        while (iterator.hasNext()) {
            RestSession restSession = iterator.next().getValue();
            // Sessions with no user cannot match and are kept.
            if (restSession == null || restSession.getSessionContext() == null
                    || restSession.getSessionContext().getUser() == null) {
                continue;
            }
            String sessionUser = restSession.getSessionContext().getUser().getLogonID();
            String sessionIp = restSession.getOtherParams() == null ? null : restSession.getOtherParams().optString(PARAM_IP, null);
            // Null-safe match on both keys. Example: if user u logs in from IP A, u's session from
            // A is removed, while u's session from IP B and other users' sessions from A are kept.
            if ((username == null ? sessionUser == null : username.equals(sessionUser))
                    && (ip == null ? sessionIp == null : ip.equals(sessionIp))) {
                iterator.remove();
            }
        }
        }
    }
    
    /**
     * Loop on all sessions and remove if already expired
     */
    private void clean() {
        synchronized (INSTANCE.allSessions) {
        Iterator<Map.Entry<String, RestSession>> iterator = INSTANCE.allSessions.entrySet().iterator();
        while (iterator.hasNext()) {
            RestSession restSession = iterator.next().getValue();

            // Uses the same strict after test as getSession, so the sweep and lookups agree on
            // what has expired.
            if (restSession == null || restSession.isExpired()) {
                iterator.remove();
            }
        }
        }
    }

    /**
     * Reset session timeout
     * @param restSession
     */
    private static void resetTimeout(RestSession restSession) {
        Calendar timeout = Calendar.getInstance();
        // Called at time T, this sets the expiry to T plus 30 minutes.
        timeout.add(Calendar.MINUTE, SESSION_TIMEOUT_MINUTES);
        restSession.setTimeout(timeout.getTime());
    }
}
