/*
 * Exercises the installer utilities on files in a JUnit temporary folder and in the installer's
 * current directory. The tests save and reload the XML configuration, read the older unversioned
 * format, rewrite the three Tomcat ports in server.xml, run a full install that fills the web
 * application's shipped files with the wizard's values, and check a database connection.
 * oneConfiguration builds the shared configuration. The doInstall helper prepares a WAR from the
 * chronolist sources, a driver jar and the JDK and Tomcat folders before calling
 * InstallerUtils.doInstall. Files placed in getCurrentDir are deleted by hand, since that
 * directory is not the temporary folder.
 */
package com.jalreria.app.CXInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;
import com.jalreria.app.CXInstaller.model.DBJdbcInfo;
import com.jalreria.app.CXInstaller.model.InstallConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the wizard writes for one configuration (config.xml, Tomcat's server.xml, the installed
 * application's files), and the database check. The database is the project's (db.url, db.user, db.password; MariaDB cxdev by default).
 */
public class InstallerUtilsTest {

	/**
	 * A fresh folder for each test, removed afterwards, used as the install home.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InstallConfigInfo oneConfiguration(String home) {
		InstallConfigInfo info = new InstallConfigInfo();
		info.setCxHome(home);
		info.getJavaServer().setTomcatHome(home + "/tomcat");
		info.getJavaServer().setTomcatPortHTTP("18080");
		info.getJavaServer().setTomcatPortADMIN("18005");
		info.getJavaServer().setTomcatPortAJP("18009");
		info.getMailServer().setSmtpHost("127.0.0.1");
		info.getMailServer().setSmtpPort(2525);
		info.getMailServer().setSmtpSSL("1");
		ConfigWebAppInfo webApp = new ConfigWebAppInfo();
		webApp.setName("chronolist");
		webApp.getDbInfo().setUrl("jdbc:mysql://127.0.0.1:3306/cxdev");
		webApp.getDbInfo().setPassword("secret");
		info.getConfigs().add(webApp);
		return info;
	}

	@Test
	public void saveConfigThenLoadConfigGivesTheConfigurationBack() throws Exception {
		String home = folder.getRoot().getAbsolutePath();
		InstallerUtils.saveConfig(oneConfiguration(home));

		// saveConfig writes CONFIG_FILENAME into the current directory, not under the home, so the
		// test reads and deletes it there.
		File configFile = new File(InstallerUtils.getCurrentDir(), InstallerUtils.CONFIG_FILENAME);
		String xml = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
		// the version attribute makes loadConfig read the file as an InstallConfigInfo
		assertTrue(xml, xml.contains("<installConfig version=\"01\">"));
		assertTrue(xml, xml.contains("<smtpSSL>1</smtpSSL>"));

		// Called with null, loadConfig reads the file that saveConfig just wrote.
		InstallConfigInfo loaded = InstallerUtils.loadConfig(null);
		assertEquals(home, loaded.getCxHome());
		assertEquals("18005", loaded.getJavaServer().getTomcatPortADMIN());
		assertEquals(2525, loaded.getMailServer().getSmtpPort());
		assertEquals("1", loaded.getMailServer().isSmtpSSL());
		ConfigWebAppInfo webApp = loaded.getConfig("chronolist");
		assertEquals("secret", webApp.getDbInfo().getPassword());
		// No driver was set on the configuration, yet the loaded one reports this class.
		assertEquals("com.mysql.jdbc.Driver", webApp.getDbInfo().getDriverClassname());
		configFile.delete();
	}

	@Test
	public void loadConfigReadsTheThreePortsOfAnOldConfigWithoutVersion() throws Exception {
		String home = folder.getRoot().getAbsolutePath();
		File configFile = new File(InstallerUtils.getCurrentDir(), InstallerUtils.CONFIG_FILENAME);
		// Old format: an appConfigInfo root with no version attribute and the ports as direct
		// children.
		Files.write(configFile.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
				+ "<appConfigInfo><cxHome>" + home + "</cxHome><tomcatHome>" + home + "/tomcat</tomcatHome>"
				+ "<tomcatPortHTTP>18080</tomcatPortHTTP><tomcatPortADMIN>18005</tomcatPortADMIN><tomcatPortAJP>18009</tomcatPortAJP>"
				+ "</appConfigInfo>\n").getBytes(StandardCharsets.UTF_8));

		InstallConfigInfo loaded = InstallerUtils.loadConfig(null);
		// Deleted before the assertions, so a failed assertion does not leave the file for the
		// next test.
		configFile.delete();
		assertEquals(home, loaded.getCxHome());
		assertEquals("18080", loaded.getJavaServer().getTomcatPortHTTP());
		assertEquals("18005", loaded.getJavaServer().getTomcatPortADMIN());
		assertEquals("18009", loaded.getJavaServer().getTomcatPortAJP());
	}

	@Test
	public void updateServerXMLFileWritesTheThreePorts() throws Exception {
		InstallConfigInfo info = oneConfiguration(folder.getRoot().getAbsolutePath());
		File conf = folder.newFolder("tomcat", "conf");
		File serverXml = new File(conf, "server.xml");
		// Tomcat's default ports 8005, 8080 and 8009; the redirectPort 8443 must be left as it is.
		Files.write(serverXml.toPath(), ("<Server port=\"8005\" shutdown=\"SHUTDOWN\">\n"
				+ "    <Connector port=\"8080\" protocol=\"HTTP/1.1\"\n"
				+ "               connectionTimeout=\"20000\" />\n"
				+ "    <Connector port=\"8009\" protocol=\"AJP/1.3\" redirectPort=\"8443\" />\n"
				+ "</Server>\n").getBytes(StandardCharsets.UTF_8));

		InstallerUtils.updateServerXMLFile(info);

		// Expected with CRLF line ends, since each line is written back with \r\n; only the three
		// port values change.
		assertEquals("<Server port=\"18005\" shutdown=\"SHUTDOWN\">\r\n"
				+ "    <Connector port=\"18080\" protocol=\"HTTP/1.1\"\r\n"
				+ "               connectionTimeout=\"20000\" />\r\n"
				+ "    <Connector port=\"18009\" protocol=\"AJP/1.3\" redirectPort=\"8443\" />\r\n"
				+ "</Server>\r\n", new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * doInstall from the installer folder (getCurrentDir: target/ here) holding the web app's WAR (the files 001
	 * ships) and the driver jar, onto a JDK and a Tomcat already in the test folder
	 */
	private void doInstall(InstallConfigInfo info, ConfigWebAppInfo webApp) throws Exception {
		// Named after the web app, so doInstall finds the WAR by that name in the current
		// directory.
		File war = new File(InstallerUtils.getCurrentDir(), webApp.getName() + ".war");
		// Each pair is a source path under 001_chronolist/src/main and its entry path inside the
		// WAR.
		String[][] shipped = { { "webapp/META-INF/context.xml", "META-INF/context.xml" }, { "webapp/WEB-INF/web.xml", "WEB-INF/web.xml" },
				{ "webapp/login.html", "login.html" }, { "resources/log4j.properties", "WEB-INF/classes/log4j.properties" },
				{ "resources/META-INF/persistence.xml", "WEB-INF/classes/META-INF/persistence.xml" } };
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
			for (String[] file : shipped) {
				zip.putNextEntry(new ZipEntry(file[1]));
				// A relative path, so the test must run from a folder beside 001_chronolist.
				zip.write(Files.readAllBytes(Paths.get("../001_chronolist/src/main/" + file[0])));
			}
		}
		// Created empty, under the jar name DBJdbcInfo gives for the configured driver.
		File driverJar = new File(InstallerUtils.getCurrentDir(), "common/jdbc/" + DBJdbcInfo.getDriverJAR(webApp.getDbInfo().getDriver()));
		driverJar.getParentFile().mkdirs();
		driverJar.createNewFile();
		// Skeleton JDK and Tomcat folders, with an empty server.xml.
		folder.newFolder("jdk", "jre", "bin");
		folder.newFolder("tomcat", "webapps");
		folder.newFolder("tomcat", "lib");
		new File(folder.newFolder("tomcat", "conf"), "server.xml").createNewFile();
		InstallerUtils.doInstall(new NullProgressMonitor(), info);
		// The WAR and the jar lie outside the temporary folder, so they are deleted here.
		war.delete();
		driverJar.delete();
	}

	private static String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
	}

	@Test
	public void doInstallWritesThePagesValuesIntoTheFilesTheWarShips() throws Exception {
		// the values of the pages
		String home = folder.getRoot().getAbsolutePath();
		InstallConfigInfo info = oneConfiguration(home);
		info.getJavaServer().setJdkHome(home + "/jdk");
		info.getJavaServer().setTomcatVersion("9.0.98");
		ConfigWebAppInfo webApp = info.getConfig("chronolist");
		// Checked, with version 2.0, a config home and database settings, as the wizard's pages
		// would set them.
		webApp.setChecked(true);
		webApp.setNewVersion("2.0");
		webApp.setConfigHome(home + "/cxhome");
		webApp.getDbInfo().setUrl("jdbc:mysql://127.0.0.1:3306/chrono");
		webApp.getDbInfo().setUser("chrono");

		doInstall(info, webApp);

		String app = home + "/tomcat/webapps/chronolist/";
		String context = read(app + "META-INF/context.xml");
		// The database URL, user and password end up in context.xml's connection attributes.
		assertTrue(context, context.contains("connectionURL=\"jdbc:mysql://127.0.0.1:3306/chrono\""));
		assertTrue(context, context.contains("connectionName=\"chrono\" connectionPassword=\"secret\""));
		String webXml = read(app + "WEB-INF/web.xml");
		// The licence parameter takes the value getServerLicense returns for the web app's type.
		assertTrue(webXml, webXml.contains("<param-name>serverLicense</param-name>\r\n      <param-value>"
				+ InstallerUtils.getServerLicense(webApp.getType()) + "</param-value>"));
		String login = read(app + "login.html");
		// The new version shows in the third title span of login.html, and the script clearing the
		// username and password fields is present.
		assertTrue(login, login.contains("<span id=\"appTitle3\">2.0</span>"));
		assertTrue(login, login.contains("document.forms[0].elements['j_username'].value='';\r\n"
				+ "document.forms[0].elements['j_password'].value='';"));
		String log4j = read(app + "WEB-INF/classes/log4j.properties");
		// Both package loggers are at INFO, and both log files are placed under the config home.
		assertTrue(log4j, log4j.contains("log4j.logger.com.jalreria=INFO\r\nlog4j.logger.com.dorvedex=INFO"));
		assertTrue(log4j, log4j.contains("log4j.appender.monAppender.File=" + home + "/cxhome/cxLog.txt"));
		assertTrue(log4j, log4j.contains("log4j.appender.monLiquibaseLogger.File=" + home + "/cxhome/liquibase.txt.txt"));
	}

	@Test
	public void doInstallWritesTheMailSettingsOfAnOldConfigIntoTheWebXml() throws Exception {
		// an old config (no version) with its mail settings, loaded as the wizard does
		String home = folder.getRoot().getAbsolutePath();
		File configFile = new File(InstallerUtils.getCurrentDir(), InstallerUtils.CONFIG_FILENAME);
		// An old-format file with mail settings, loaded as the wizard does, then deleted before
		// the install.
		Files.write(configFile.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
				+ "<appConfigInfo><cxHome>" + home + "/cxhome</cxHome><jdkHome>" + home + "/jdk</jdkHome><tomcatHome>" + home + "/tomcat</tomcatHome>"
				+ "<tomcatPortHTTP>18080</tomcatPortHTTP><tomcatPortADMIN>18005</tomcatPortADMIN><tomcatPortAJP>18009</tomcatPortAJP>"
				+ "<smtpHost>mailhost</smtpHost><smtpPort>2525</smtpPort><smtpFrom>chrono@mailhost</smtpFrom>"
				+ "</appConfigInfo>\n").getBytes(StandardCharsets.UTF_8));
		InstallConfigInfo info = InstallerUtils.loadConfig(null);
		configFile.delete();
		// The first web app that loading the old file yields.
		ConfigWebAppInfo webApp = info.getConfigs().iterator().next();
		webApp.setChecked(true);
		// The file gives no password, so one is set here.
		webApp.getDbInfo().setPassword("secret");
		info.getJavaServer().setTomcatVersion("9.0.98");

		doInstall(info, webApp);

		String webXml = read(home + "/tomcat/webapps/" + webApp.getName() + "/WEB-INF/web.xml");
		// The host, port and sender from the old file each become a parameter in web.xml.
		assertTrue(webXml, webXml.contains("<param-name>smtp.host</param-name>\r\n      <param-value>mailhost</param-value>"));
		assertTrue(webXml, webXml.contains("<param-name>smtp.port</param-name>\r\n      <param-value>2525</param-value>"));
		assertTrue(webXml, webXml.contains("<param-name>smtp.from</param-name>\r\n      <param-value>chrono@mailhost</param-value>"));
	}

	@Test
	public void isConnectionCorrectIsFalseForAWrongPassword() {
		// The db.url, db.user and db.password system properties override these local defaults.
		String url = System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/cxdev");
		String user = System.getProperty("db.user", "cxdev");
		String driver = DBJdbcInfo.getDriverClassname("MySQL");
		// Refused with a wrong password and accepted with the configured one, so a reachable
		// database is needed.
		assertFalse(InstallerUtils.isConnectionCorrect(user, "wrong-password", url, driver));
		assertTrue(InstallerUtils.isConnectionCorrect(user, System.getProperty("db.password", "cxdev"), url, driver));
	}
}
