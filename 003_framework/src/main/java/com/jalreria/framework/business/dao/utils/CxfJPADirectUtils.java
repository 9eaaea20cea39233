/*
 * Opens one JDBC connection from a pool configuration when constructed, then uses it to read the
 * database server's current time with the query that CxfSQLSpecifique picks for the configured
 * database type. getConnection hands out the same connection for the object's lifetime, and this
 * class never closes it.
 */
package com.jalreria.framework.business.dao.utils;

import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CxfJPADirectUtils {

	/**
	 * Passed to getTimestamp so the server value is read as GMT instead of the JVM's default time
	 * zone.
	 */
	protected Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	private Connection laConnexion;
	private CxfPoolConfig config;

	public CxfJPADirectUtils(CxfPoolConfig laConfig) throws CxfException {
		this.config = laConfig;
		// charge le driver
		try {
			Class.forName(config.getDriverClassName());
			laConnexion = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
		} catch (Exception ex) {
			// A CxfException is rethrown unchanged. Any other failure becomes a CxfException that
			// carries the cause's message, or the exception's own message when there is no cause.
			throw (ex instanceof CxfException) ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}

	public Date getServerDate() throws CxfException {
		try {
			Statement st = laConnexion.createStatement();
			String sql = CxfSQLSpecifique.getInstance(config.getDbType()).getSelectForDateTime();
			ResultSet rs = st.executeQuery(sql);
			if (rs.next()) {
				Date result = rs.getTimestamp(1, gmtCalendar);
				rs.close();
				st.close();
				return result;
			} else {
				rs.close();
				st.close();
				return null;
			}
		} catch (Exception ex) {
			throw (ex instanceof CxfException) ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}

	public Connection getConnection() {
		return laConnexion;
	}

}
