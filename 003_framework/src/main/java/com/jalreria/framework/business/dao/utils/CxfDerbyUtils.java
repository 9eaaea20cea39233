/*
 * Reads company names from an embedded Derby database through one JDBC connection cached as a
 * servlet-context attribute. getSocieteList gets that connection from getConnection, which opens
 * it with create=true when none is stored and then saves it for later callers. The query's result
 * set and statement are closed on both success and failure, and errors surface as CxfException.
 */
package com.jalreria.framework.business.dao.utils;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.config.CxfWebConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

public class CxfDerbyUtils {
	private Connection getConnection(HttpSession session) throws CxfException {
		Connection sqlConnection = 
			(Connection) session.getServletContext().getAttribute(CxfWebConstants.CONNECTION_KEY);

		// The attribute lives in the servlet context, so once stored the connection is reused
		// across sessions instead of reopened.
		if (sqlConnection == null) {
		    String driver = "org.apache.derby.jdbc.EmbeddedDriver";
		    String connectionURL = "jdbc:derby:jalreriaDB;create=true";
		    
		    try {
				Class.forName(driver);
				System.out.println(driver + " loaded. ");
			    sqlConnection = DriverManager.getConnection(connectionURL);
			} 
		    catch (Exception e) {
			    System.err.println(e.getClass().getName());
			    System.err.println(e.getMessage());
			    throw new CxfException(e.getMessage());
			}
		    
		    session.getServletContext().setAttribute(CxfWebConstants.CONNECTION_KEY, sqlConnection);
		}
		
		return sqlConnection;
	}
	
	public List<String> getSocieteList(HttpSession session) throws CxfException {
		List<String> result = new ArrayList<String>();
		Connection sqlConnection = getConnection(session);
		
		Statement s = null;
		ResultSet soc = null;

		try {
			s = sqlConnection.createStatement();
			// Rows are ordered by parent id and then name, and the returned list keeps that order.
			soc = s.executeQuery("select soc_nom from APP.CX_SOCIETE order by SOC_PARENT_ID, SOC_NOM");
		    
			while (soc.next()) {
			    result.add(soc.getString(1));
			}
			
			soc.close();
			s.close();
			
			return result;
		} 
		catch (Exception e) {
			// Close failures are ignored so that the original query exception is the one rethrown.
			try {
				if (soc != null) {
					soc.close();
				}
				
				if (s != null) {
					s.close();
				}
			}
			catch (Exception ex) {
				// No matter
			}
			
		    System.err.println(e.getClass().getName());
		    System.err.println(e.getMessage());
		    throw new CxfException(e.getMessage());
		}
	}
}
