/*
 * Holds one REST login: its token, the session context the token maps to, extra JSON parameters
 * such as the client IP, and an expiry instant. RestSessionMap pushes the expiry forward on each
 * use, and isExpired compares it with the current time.
 */
package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.server.context.CxfSessionContext;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Utilize for rest authentication.
 */
public class RestSession {
    private final String token;
    /**
     * Not final because each successful lookup moves it forward through setTimeout; the
     * constructor leaves it unset, so setTimeout must run before isExpired is called.
     */
    private Date timeout;
    private final JSONObject otherParams;
    private final CxfSessionContext sessionContext;

    public RestSession(String token, CxfSessionContext sessionContext, JSONObject otherParams) {
        this.token = token;
        this.sessionContext = sessionContext;
        this.otherParams = otherParams;
    }

    public String getToken() {
        return token;
    }

    /**
     * Check if session has expired
     */
    public boolean isExpired() {
        // A strict after test, so at the exact timeout instant the session still counts as live.
        return Calendar.getInstance().getTime().after(timeout);
    }
    
    public JSONObject getOtherParams() {
        return otherParams;
    }

    public void setTimeout(Date timeout) {
        this.timeout = timeout;
    }

    public CxfSessionContext getSessionContext() {
        return sessionContext;
    }

}
