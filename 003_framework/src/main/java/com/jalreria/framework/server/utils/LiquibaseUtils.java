/*
 * Applies Liquibase changelogs to a schema's database. A static list starts with the framework's
 * own changelog and grows with application changelogs. The single-argument doUpgrade closes the
 * schema's entity manager factory and runs each listed changelog in order on one direct
 * connection. It then reloads the factory and reports every collected failure in a single
 * CxfException. The XML overload wraps a fragment of change elements into a one-changeSet
 * changelog in a temporary file, runs it, and stops at the first error. main runs one changelog
 * file with the "dev" context against a connection configured in code.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.dao.utils.CxfJPADirectUtils;
import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.apache.log4j.Logger;

/**
 * @description
 * Utilities for Liquibase
 */
public class LiquibaseUtils {
	/**
	 * The logger is registered under the Liquibase class, so these messages appear under that
	 * library's logger name.
	 */
	private static Logger logger = Logger.getLogger(Liquibase.class);

	/**
	 * Shared by all schemas and threads; changelogs run in the order they were added. Liquibase
	 * records applied changeSets in its DATABASECHANGELOG table, so running a changelog again does
	 * not re-apply them.
	 */
	private static List<String> logFiles = new ArrayList<String>();
	static {
		logFiles.add("com/jalreria/framework/business/dao/mapping/cxfDBChangeLog.xml");
	}

	/**
	 * addAppDBChangeLog
	 */
	public static void addAppDBChangeLog(String dbChangeLog) {
		logFiles.add(dbChangeLog);
	}

	/**
	 * doUpgrade
	 */
	public static void doUpgrade(CxfSchemaContext schemaContext) throws CxfException {
		logger.info("[doUpgrade]=================================================================================");
		logger.info("[doUpgrade]===== START");

		Connection connection;
		JdbcConnection liquiConnection;
		StringBuffer sbError = new StringBuffer();

		// Closing the factory before changing tables, and reloading it afterwards, rebuilds the
		// persistence layer against the upgraded schema. If the outer catch is reached, the reload
		// is skipped and the factory stays closed.
		schemaContext.getEmf().close();

		try {
			connection = new CxfJPADirectUtils(schemaContext.getPoolConfig()).getConnection();
			liquiConnection = new JdbcConnection(connection);

			// ============================================= Safe delete DATABASECHANGELOGLOCK for JAVADB
			if (schemaContext.getPoolConfig().getDbType() == 5) {
				logger.info("[doUpgrade]===== JAVADB :  DROP TABLE DATABASECHANGELOGLOCK");
				Statement createStatement = liquiConnection.createStatement();

				try {
					// Dropping the lock table clears any lock left in it, and Liquibase recreates
					// the table when it needs it. Any failure here, such as the table not
					// existing, is ignored.
					createStatement.executeUpdate("DROP TABLE DATABASECHANGELOGLOCK");
				} catch (Exception ex) {
				}
				createStatement.close();
				liquiConnection.commit();
			}

			// ================================================================ LIQUIBASE RUN
			Database liquiDatabase = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(liquiConnection);
			for (String currentDBChangeLog : logFiles) {
				try {
					logger.info("[doUpgrade]===== FILE " + currentDBChangeLog);
					Liquibase liquibase = new Liquibase(currentDBChangeLog, new ClassLoaderResourceAccessor(), liquiDatabase);
					liquibase.update("");
				} catch (Exception ex) {
				    // we do not send an exception for every log file - we collect all messages
					logger.error("[doUpgrade]===== " + currentDBChangeLog + " : " + ex.getMessage());
					sbError.append("Error executing ");
					sbError.append(currentDBChangeLog);
					sbError.append(" : ");
					sbError.append(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
				}
			}
			
			schemaContext.getEmf().reload(schemaContext.getDirectories());
		} catch (Exception ex) {
			logger.error("[doUpgrade]===== " + ex.getMessage());
			sbError.append(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}

		// Failures from individual changelogs and from the connection setup all end up in one
		// exception, thrown after the reload has been attempted.
		if (sbError.length() > 0) 
		    // here we send an exception that contains all messages
		    throw new CxfException(sbError.toString());

		logger.info("[doUpgrade]===== END");
		logger.info("[doUpgrade]=================================================================================");
	}

	/**
	 * doUpgrade
	 */
	public static void doUpgrade(CxfSchemaContext schemaContext, CxfServerConfig appConfig, String xmlChanges) throws CxfException {
		logger.info("[doUpgrade With XML]=================================================================================");
		logger.info("[doUpgrade With XML]===== START");

		Connection connection;
		JdbcConnection liquiConnection;

		schemaContext.getEmf().close();

		try {
			// deleteOnExit is a fallback for when an exception skips the explicit delete at the
			// end of the try block.
			File changeLogXmlTempFile = File.createTempFile("chgLog", ".xml", new File(schemaContext.getDirectories().getTempDirectory()));
			changeLogXmlTempFile.deleteOnExit();
			BufferedWriter out = new BufferedWriter(new FileWriter(changeLogXmlTempFile));
			out.write(xmlChangesToDBChangelog(xmlChanges));
			out.close();

			connection = new CxfJPADirectUtils(schemaContext.getPoolConfig()).getConnection();
			liquiConnection = new JdbcConnection(connection);
			Database liquiDatabase = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(liquiConnection);
			// The file-system accessor comes first so the absolute temp-file path resolves; the
			// classpath is a second place to look.
			Liquibase liquibase = new Liquibase(changeLogXmlTempFile.getPath(), new CompositeResourceAccessor(
					new ResourceAccessor[] { new FileSystemResourceAccessor(), new ClassLoaderResourceAccessor() }), liquiDatabase);
			liquibase.update((String) null);

			changeLogXmlTempFile.delete();
			
			schemaContext.getEmf().reload(schemaContext.getDirectories());
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("[doUpgrade With XML]===== " + ex.getMessage());
			// Unlike the single-argument doUpgrade, the first error aborts the run, so the temp
			// file is not deleted and the factory is not reloaded. A CxfException is passed
			// through unchanged.
			throw (ex instanceof CxfException) ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage()
					: ex.getMessage());
		}

		logger.info("[doUpgrade With XML]===== END");
		logger.info("[doUpgrade With XML]=================================================================================");
	}

	/**
	 * The fragment is inserted verbatim inside one changeSet, so it must be well-formed Liquibase
	 * change elements. The id is built from the current date text with spaces turned into
	 * underscores, so each call gets a new id and Liquibase treats it as a new changeSet.
	 */
	private static String xmlChangesToDBChangelog(String xmlChanges) throws IOException {
		StringBuilder mainStringBuilder = new StringBuilder();
		mainStringBuilder.append("<?xml ");
		mainStringBuilder.append("version=\"1.0\" ");
		mainStringBuilder.append("encoding=\"UTF-8\"?>");
		mainStringBuilder.append("\n");
		mainStringBuilder.append("<databaseChangeLog ");
		mainStringBuilder.append("xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" ");
		mainStringBuilder.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		mainStringBuilder.append("xmlns:ext=\"http://www.liquibase.org/xml/ns/dbchangelog-ext\" ");
		mainStringBuilder
				.append("xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-2.0.xsd http://www.liquibase.org/xml/ns/dbchangelog-ext http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-ext.xsd\">");
		mainStringBuilder.append("\n");
		mainStringBuilder.append("\t<changeSet ");
		mainStringBuilder.append("author=\"Author\" ");
		mainStringBuilder.append("id=\"Version-" + Calendar.getInstance().getTime().toString().replaceAll(" ", "_") + "\" ");
		mainStringBuilder.append("runInTransaction=\"true\" ");
		mainStringBuilder.append("failOnError=\"true\">");
		mainStringBuilder.append(xmlChanges);
		mainStringBuilder.append("\n");
		mainStringBuilder.append("\t</changeSet>");
		mainStringBuilder.append("\n");
		mainStringBuilder.append("</databaseChangeLog>");
		return mainStringBuilder.toString();
	}

	/**
	 * main
	 */
	public static void main(String[] args) {
		System.out.println("start");
		String dbChangeLog = "/home/user/workspace/project/src/com/jalreria/jalreriaCX/business/dao/mapping/acxDBChangeLog.xml";

		try {
			CxfPoolConfig laConfig = new CxfPoolConfig();

			laConfig.setUser("db_user");
			laConfig.setPassword("<password>");
			laConfig.setUrl("jdbc:mysql://localhost:3306/cxdev");
			laConfig.setDriverClassName("com.mysql.jdbc.Driver");
			laConfig.setDbType(3);

			// The "dev" context limits the run to changeSets tagged with that context or with
			// none; any exception is only printed.
			Connection connection = new CxfJPADirectUtils(laConfig).getConnection();
			JdbcConnection liquiConnection = new JdbcConnection(connection);
			Liquibase liquibase = new Liquibase(dbChangeLog, new FileSystemResourceAccessor(),
					DatabaseFactory.getInstance().findCorrectDatabaseImplementation(liquiConnection));
			liquibase.update("dev");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("end");
	}
}
