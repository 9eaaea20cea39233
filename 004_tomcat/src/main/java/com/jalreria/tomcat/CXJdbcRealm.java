package com.jalreria.tomcat;

import java.security.Principal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JDBCRealm;

/**
 * Realm whose authenticate builds a principal from the given username and credentials, with the
 * single role acsusers.
 */
public class CXJdbcRealm extends JDBCRealm {
	private String password;

	@Override
	protected void initInternal() throws LifecycleException {
		super.initInternal();
		Logger.getLogger(CXJdbcRealm.class.getName()).log(Level.INFO, "CXJdbcRealm : loaded");
	}

	@Override
	public synchronized Principal authenticate(Connection currentConnection, String username,
			String credentials) {
		Logger.getLogger(CXSaasRealm.class.getName()).log(Level.INFO,
				"CXJdbcRealm : authenticate with " + username + " for " + connectionURL);

		if (username == null || username.equals("") || credentials == null || credentials.equals("")) {
			return null;
		}

		// Must be set before getPrincipal, which reads this field; synchronized keeps the two
		// calls paired.
		password = credentials;
		return getPrincipal(username);
	}

	@Override
	protected synchronized Principal getPrincipal(String username) {
		List<String> roles = new ArrayList<String>();
		roles.add("acsusers");
		// The name is always upper-cased, so "bob" and "BOB" give the same principal name.
		return new GenericPrincipal(username.toUpperCase(), password, roles);
	}
}
