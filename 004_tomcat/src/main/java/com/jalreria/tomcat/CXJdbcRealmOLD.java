/*
 * Authenticates Tomcat users against the cxs_profil table by comparing an MD5 hex digest of the
 * supplied credentials with the stored PRO_PASSWORD, and gives each accepted user the single role
 * acsusers. authenticate stores the caller's connection in a field that every SQL helper reads, so
 * the helpers only work after it has run; its synchronized modifier serializes this shared state.
 * Login throttling keeps two rows per profile in cxs_profil_prefs, a failed-attempt counter and a
 * millisecond timestamp. canLogin reads them and creates missing ones; registerLoginFailedAttempt
 * and resetFailedLoginCounter update them.
 */
package com.jalreria.tomcat;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.sasl.AuthenticationException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JDBCRealm;
import org.apache.commons.codec.digest.DigestUtils;

public class CXJdbcRealmOLD extends JDBCRealm {
	/**
	 * Statement kinds for executeStatement: QUERY returns an open ResultSet the caller must close,
	 * UPDATE commits and returns null, and CONNECTION_TEST runs a query, returns null and triggers
	 * a reconnect when it fails.
	 */
	private static final int QUERY = 1;
	private static final int UPDATE = 2;
	private static final int CONNECTION_TEST = 3;

	/**
	 * Bit flags combined in canLogin to record which preference rows were not found and must be
	 * inserted.
	 */
	final int CREATE_PREF_DATE = 1;
	final int CREATE_PREF_ATTEMPTS = 2;

	private static final int MAX_FAILED_LOGIN_ATTEMPTS = 3; //failed attempts after which login is suspended
	private static final int MAX_FAILED_LOGIN_STANDBY = 5; //in minutes

	/**
	 * Credentials from the latest authenticate call, which getPrincipal puts into the principal it
	 * builds.
	 */
	private String password;
	/**
	 * Connection used by every statement, set by authenticate and replaced by the realm's reopened
	 * connection after a failed connection test.
	 */
	private Connection currentConnection;

	@Override
	protected void initInternal() throws LifecycleException {
		super.initInternal();
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : loaded");
	}

	/**
	 * A read of either preference that throws marks that row for creation; this covers a missing
	 * row and a non-numeric value. The method returns true when a row had to be created, when the
	 * count differs from MAX_FAILED_LOGIN_ATTEMPTS, or when now is after the stored time. For
	 * example, a count of 3 with a time five minutes ahead returns false until that time passes.
	 */
	private boolean canLogin(int profilId){
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : canLogin");

		int shouldCreateRecords = 0;
		Date date=null;
		int failedLogins=0;

		try{
			ResultSet results = executeStatement("SELECT * FROM cxs_profil_prefs WHERE PRP_TYPE=-1 AND PRP_PREFID=? AND PRP_PROFILID=?", QUERY , "cxf.auth.lastAccessDate", profilId);
			results.next();
			date = new Date(Long.parseLong(results.getString("PRP_PREFVALUE")));
			close(results);


		} catch (Exception e) {

			Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : cxf.auth.lastAccessDate not found, marked for create. " + e.getMessage());
			shouldCreateRecords|=CREATE_PREF_DATE;

		}

		try {
			ResultSet results = executeStatement("SELECT * FROM cxs_profil_prefs WHERE PRP_TYPE=-1 AND PRP_PREFID=? AND PRP_PROFILID=?", QUERY , "cxf.auth.failedLoginAttempts", profilId);
			results.next();
			failedLogins = Integer.parseInt(results.getString("PRP_PREFVALUE"));
			close(results);


		} catch (Exception e) {
			Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : cxf.auth.lastAccessDate not found, marked for create. " + e.getMessage());
			shouldCreateRecords|=CREATE_PREF_ATTEMPTS;
		}

		if (shouldCreateRecords>0) {
			try {
				// New rows take ids after the current cxs_pkvalues value, and a failed insert
				// decrements pkValue so that id is not consumed. With a stored value of 100 and
				// both rows missing, the inserts use 101 and 102, and 102 is written back.
				int pkValue = getProfilPrefsPK();
				if ((shouldCreateRecords&CREATE_PREF_DATE)>0) {
					try {
						pkValue++;
						executeStatement("INSERT INTO cxs_profil_prefs (PRP_ID, PRP_IS_DEFAULT, PRP_VISIBILITY, PRP_TYPE, PRP_PREFID, PRP_PROFILID, PRP_PREFVALUE) VALUES (?, 0, 0, -1, ?, ?, ?)" , UPDATE, pkValue, "cxf.auth.lastAccessDate", profilId, String.valueOf(Calendar.getInstance().getTime().getTime()));
					} catch (Exception e) {
						Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : pb inserting cxf.auth.lastAccessDate. " + e.getMessage());
						pkValue--;
					}
				}
				if ((shouldCreateRecords&CREATE_PREF_ATTEMPTS)>0) {
					try {
						pkValue++;
						executeStatement("INSERT INTO cxs_profil_prefs (PRP_ID, PRP_IS_DEFAULT, PRP_VISIBILITY, PRP_TYPE, PRP_PREFID, PRP_PROFILID, PRP_PREFVALUE) VALUES (?, 0, 0, -1, ?, ?, 0)" , UPDATE, pkValue, "cxf.auth.failedLoginAttempts", profilId);
					} catch (Exception e) {
						pkValue--;
						Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : pb inserting cxf.auth.failedLoginAttempts. " + e.getMessage());
					}
				}
				// Runs even when both inserts failed, then writing back the unchanged value; any
				// exception, including one from reading the id, is dropped by the empty catch.
				executeStatement("UPDATE cxs_pkvalues SET PK_VALUE=? WHERE PK_NAME=?" , UPDATE, pkValue, "CxsProfilPreference_id");
			} catch (Exception e) {}
		}

		// shouldCreateRecords is tested first, so when the date row was missing and date is still
		// null, after() is never reached.
		if (shouldCreateRecords>0 || MAX_FAILED_LOGIN_ATTEMPTS != failedLogins || Calendar.getInstance().getTime().after( date)) {
			return true;
		}

		return false;

	}

	/**
	 * With a stored count of 2, the count becomes 3 and the timestamp moves
	 * MAX_FAILED_LOGIN_STANDBY minutes ahead, so canLogin refuses until then. A later failure at
	 * count 3 gives 4, which calls resetFailedLoginCounter instead. A null or non-numeric counter
	 * leaves both rows unchanged.
	 */
	private void registerLoginFailedAttempt(int profilId) throws SQLException{
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : registerLoginFailedAttempt");

		ResultSet results = executeStatement("SELECT * FROM cxs_profil_prefs WHERE PRP_TYPE=-1 AND PRP_PREFID=? AND PRP_PROFILID=?", QUERY , "cxf.auth.failedLoginAttempts", profilId);

		int counter = 0;
		try {
			results.next();
			counter = Integer.parseInt(results.getString("PRP_PREFVALUE"));
			counter++;

			close(results);

			if (counter<=MAX_FAILED_LOGIN_ATTEMPTS) {

				executeStatement("UPDATE cxs_profil_prefs set PRP_PREFVALUE=? WHERE PRP_TYPE=-1 AND PRP_PREFID=? AND PRP_PROFILID=?", UPDATE, String.valueOf(counter), "cxf.auth.failedLoginAttempts", profilId);

				Calendar c = Calendar.getInstance();
				c.add(Calendar.MINUTE, MAX_FAILED_LOGIN_STANDBY);
				executeStatement("UPDATE cxs_profil_prefs set PRP_PREFVALUE=? WHERE PRP_TYPE=-1 AND PRP_PREFID=? AND PRP_PROFILID=?", UPDATE, String.valueOf(c.getTime().getTime()), "cxf.auth.lastAccessDate", profilId);
			} else {
				resetFailedLoginCounter(profilId);
			}


		} catch (NumberFormatException e) {
		}
	}

	private void resetFailedLoginCounter(int profilId){
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : resetFailedLoginCounter");

		//reinitialize it to 1 to simulate 1 good attempt, so next bad login will count 2.
		executeStatement("UPDATE cxs_profil_prefs SET PRP_PREFVALUE=\"1\" WHERE PRP_TYPE=? AND PRP_PREFID=? AND PRP_PROFILID=?" , UPDATE , -1 , "cxf.auth.failedLoginAttempts", profilId);

		// The timestamp moves ahead here too, though with a count of 1 canLogin allows the login
		// without consulting it.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, MAX_FAILED_LOGIN_STANDBY);
		executeStatement("UPDATE cxs_profil_prefs SET PRP_PREFVALUE=? WHERE PRP_TYPE=? AND PRP_PREFID=? AND PRP_PROFILID=?" , UPDATE , String.valueOf(c.getTime().getTime()) , -1 , "cxf.auth.lastAccessDate", profilId);

	}

	/**
	 * Reads the current id counter for profile preferences; with no matching row, getString throws
	 * and the SQLException reaches the caller.
	 */
	private int getProfilPrefsPK() throws SQLException {
		ResultSet res = this.executeStatement("SELECT * FROM cxs_pkvalues WHERE PK_NAME=?", QUERY , "CxsProfilPreference_id");
		res.next();
		int pkValue = Integer.parseInt(res.getString("PK_VALUE"));
		close(res);

		return pkValue;
	}

	/**
	 * Null or empty arguments are rejected before any database access. The name is upper-cased, so
	 * PRO_LOGON_ID is matched in upper case. An admin login returns a principal without any query.
	 * Other users pass through a connection test, a lookup, the throttling check and the MD5
	 * comparison. A blank stored password is replaced by the digest of the supplied credentials,
	 * and that login is accepted.
	 */
	@Override
	public synchronized Principal authenticate(Connection currentConnection, String username,
			String credentials) {
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : authenticate with " + username + " for " + connectionURL);

		if (username == null || username.equals("") || credentials == null || credentials.equals("")) {
			return null;
		}

		// Must be set before the first executeStatement call, since every SQL helper reads this
		// field.
		this.currentConnection = currentConnection;

		username = username.toUpperCase();

		password = credentials;

		if ("admin".equalsIgnoreCase(username)) {
			Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : profil is admin");
			return getPrincipal(username);
		} else {
			// A failure here closes and reopens the realm's own connection and points
			// currentConnection at it before the lookup below.
			this.executeStatement("SELECT count(*) FROM cxs_profil", CONNECTION_TEST);
			try {
				ResultSet results = executeStatement("SELECT * FROM cxs_profil WHERE PRO_LOGON_ID=?", QUERY , username);
				if (results.next()) {

					int profilId = results.getInt("PRO_ID");
					if (!canLogin(profilId)) {
						Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : login suspended until timeout");
						close(results);
						// Caught by the catch below, so a suspended login ends in null like any
						// other failure.
						throw new AuthenticationException("login suspended until timeout");
					}
					String pass = results.getString("PRO_PASSWORD");
					close(results);

					String md5Password = DigestUtils.md5Hex(credentials);

					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : profil found, test password");
					if (pass == null || pass.trim().length() == 0) {
						Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : update password");
						executeStatement("Update cxs_profil Set PRO_PASSWORD=? WHERE PRO_LOGON_ID=?" , UPDATE , md5Password, username);
						return getPrincipal(username);
					} else {
						if (pass.equals(md5Password)) {
							Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : password OK");
							commit();
							return getPrincipal(username);
						} else {
							Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : wrong password");
							// Failures are counted only for a wrong password; an unknown login
							// changes no counter.
							registerLoginFailedAttempt(profilId);
							close(results);
						}
					}
				} else {
					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : profil not found");
					close(results);
				}
			} catch (Exception e) {
				Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : " + e.getMessage());
			} finally {
				try{
					commit();
				} catch (SQLException e) {
				}
			}
		}

		return null;
	}

	@Override
	protected synchronized Principal getPrincipal(String username) {
		List<String> roles = new ArrayList<String>();
		roles.add("acsusers");
		return new GenericPrincipal(username.toUpperCase(), password, roles);
	}

	/**
	 * Binds parameters by position: setString for strings, setInt for Integer, and the
	 * String.valueOf text for anything else, such as Long. Exceptions are logged and not rethrown,
	 * so a failed query returns null, and callers' catch blocks handle what follows.
	 */
	private ResultSet executeStatement(String sql, int type, Object... params) {
		Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : executeStatement SQL=" + sql);

		PreparedStatement statement = null;

		ResultSet results = null;
		try  {
			statement = currentConnection.prepareStatement(sql);
			// closeOnCompletion closes the statement once its ResultSet is closed, which is how
			// QUERY statements get released.
			statement.closeOnCompletion();

			if (params != null) {
				int i = 1;
				for (Object param : params) {
					if (param instanceof String) {
						statement.setString(i, (String)param);
					} else if (param instanceof Integer) {
						statement.setInt(i, (int) param);
					} else {
						statement.setString(i, String.valueOf(param));
					}
					i++;
				}
			}
			switch (type) {
			case QUERY :
			case CONNECTION_TEST :
				results = statement.executeQuery();
				break;

			case UPDATE :
				statement.executeUpdate();
				commit();
				break;

			default :
				break;
			}
		} catch (Exception ex) {
			Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.SEVERE, null, ex);

			if (type==CONNECTION_TEST) {
				try {
					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : database is not alive. Try closing and reopen.");

					// Only a failed CONNECTION_TEST reaches here; the realm's connection is
					// dropped and reopened, and currentConnection is switched to the new one.
					close(this.dbConnection);

					dbConnection = null;
					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : database closed. Reopen it.");

					this.open();
					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.INFO, "CXJdbcRealm : database reopened.");

					this.currentConnection = this.dbConnection;
				} catch (Exception e2) {
					Logger.getLogger(CXJdbcRealmOLD.class.getName()).log(Level.WARNING, "CXJdbcRealm : " + e2.getMessage());
				}
			}
		} finally {
			// QUERY results stay open for the caller. For other kinds, the statement is closed
			// here, which also closes a CONNECTION_TEST result, so those calls return null.
			if (type!=QUERY) {
				close(results);
				results = null;
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					statement = null;
				}
			}
		}

		return results;
	}

	/**
	 * Accepts null and already-closed result sets, so a result set can be passed here twice, as
	 * authenticate does after a wrong password.
	 */
	private void close(ResultSet resultSet) {
		try {
			if (resultSet == null || resultSet.isClosed()) {
				return;
			}
			resultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Commits on currentConnection, so it covers every update made since the last commit.
	 */
	private void commit() throws SQLException {
		currentConnection.commit();
	}
}
