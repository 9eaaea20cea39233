/*
 * Static helpers for an SWT-based installer that puts a web application onto a bundled or existing
 * JDK and Tomcat, edits the deployed configuration files and reports progress. The installer
 * folder, found once by getCurrentDir, is the root for config.xml, the .war archives and the
 * install/, common/, config/, reports/ and bin/ folders. validIsType inspects the .war archives
 * and caches an application type (0, 1 or 2, or -1 when nothing matched), which the name, module,
 * service and license helpers turn into strings. loadConfig and saveConfig move an
 * InstallConfigInfo to and from config.xml. doInstall takes that object and drives the copy,
 * delete, unzip and line-based text replacement helpers below in a fixed order.
 */
package com.jalreria.app.CXInstaller;

import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.AppConfigInfo;
import com.jalreria.app.CXInstaller.model.ConfigMailServerInfo;
import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;
import com.jalreria.app.CXInstaller.model.DBJdbcInfo;
import com.jalreria.app.CXInstaller.model.InstallConfigInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class InstallerUtils {
	private static final Logger logger = Logger.getLogger(InstallerUtils.class);

	/**
	 * Platform line separator, appended after every line that getFileContentAsString reads; the
	 * file-rewriting methods below always write CRLF instead.
	 */
	private static final String newLine = System.getProperty("line.separator").toString();
	/**
	 * Platform separator, used when doInstall builds the default JDK path under the home folder.
	 */
	public static final String fileSeparator = System.getProperty("file.separator").toString();

	public static final String INSTALLER_VERSION = "V1.4.7";

	public static final String CONFIG_FILENAME = "config.xml";
	public static final String HOME_DIR = "HOME";

	/**
	 * Returns the name of the Tomcat archive under install/. On Windows, is64Bits picks the x64 or
	 * x86 build, and any OS that is neither Mac nor Windows gets the same name as the 64-bit
	 * Windows build. getTomcatDestinationFolder makes the same Mac / non-Mac split for the folder
	 * name.
	 */
	public static String getTomcatZipToInstall() {
		if (isMac()) {
			return "apache-tomcat-7.0.56-macosx.zip";
		} else if (isWindows()) {
			return "apache-tomcat-7.0.53" + (is64Bits() ? "-x64.zip" : "-x86.zip");
		}
		return "apache-tomcat-7.0.53" + "-x64.zip";
	}

	public static String getTomcatDestinationFolder() {
		if (InstallerUtils.isMac()) {
			return "apache-tomcat-7.0.56";
		}
		return "apache-tomcat-7.0.53";
	}

	/**
	 * Uses the same platform split as the Tomcat archive. doInstall unzips this archive only when
	 * the configured JDK home equals the home folder plus getJdkDestinationFolder, so the archive
	 * and the folder name must stay in step.
	 */
	public static String getJdkZipToInstall() {
		if (isMac()) {
			return "jdk1.7.0_72-macosx.zip";
		} else if (isWindows()) {
			return "jdk1.7.0_55" + (is64Bits() ? "-x64.zip" : "-x86.zip");
		}
		return "jdk1.7.0_55" + "-x64.zip";
	}

	public static String getJdkDestinationFolder() {
		if (InstallerUtils.isMac()) {
			return "jdk1.7.0_72";
		}
		return "jdk1.7.0_55";
	}

	/**
	 * Cached installer folder; it stays null until the first getCurrentDir call and is then kept
	 * for the life of the JVM.
	 */
	private static String WORK_DIR;

	/**
	 * Resolves the installer folder from the place this class was loaded from and caches it in
	 * WORK_DIR, so every later call returns the same string.
	 */
	public static String getCurrentDir() {
		if (WORK_DIR == null) {
			// getPath() returns the URL path form of the location, with characters such as spaces
			// percent-encoded, so the location is read through its URI; getPath() is the fallback.
			String appDirectory = InstallerUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			try {
				appDirectory = new File(InstallerUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			} catch (URISyntaxException e) {
				logger.error("[getCurrentDir] URISyntaxException " + e.getMessage());
			}
			// The folder holding the jar or class directory; for example, a location of
			// /a/b/c/d/e/installer.jar gives /a/b/c/d/e.
			WORK_DIR = new File(appDirectory).getParent();
			// On Mac three more levels are stripped, so the example above becomes /a/b. Changing
			// this changes where config.xml, the .war files and install/ are looked for.
			if (InstallerUtils.isMac()) {
				WORK_DIR = new File(WORK_DIR).getParentFile().getParentFile().getParent();
			}
		}
		return WORK_DIR;
	}

	/**
	 * Reads the Tomcat version from ServerInfo.properties inside catalina.jar, trying
	 * dir/server/lib first and then dir/lib. A blank dir gives "", and so does any failure to
	 * find, extract or parse the entry.
	 */
	public static String getTomcatVersion(String dir) {
		logger.info("[getTomcatVersion]");
		if (dir.trim().length() == 0) {
			return "";
		}
		String completeJar = dir + "/server/lib/catalina.jar";
		if (!new File(completeJar).exists()) {
			completeJar = dir + "/lib/catalina.jar";
		}
		File tempFile = null;
		try {
			// createTempFile followed by delete reserves a unique path, which is then recreated as
			// a directory to receive the extracted entry.
			tempFile = File.createTempFile("tmp", "jarFile");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		tempFile.delete();
		String destPath = tempFile.getAbsolutePath() + "/";
		File destFile = new File(destPath);
		try {
			destFile.mkdir();
			ZIPUtils.extractTo(completeJar, "org/apache/catalina/util/ServerInfo.properties", destPath);
			Properties tomcatProperties = new Properties();
			InputStream inputStream = new FileInputStream(destPath + "ServerInfo.properties");
			tomcatProperties.load(inputStream);
			inputStream.close();
			// server.info has the form name/version, so splitting on "/" and taking index 1 yields
			// the number; for example, "Apache Tomcat/7.0.53" gives "7.0.53". A value without a
			// slash throws and ends in "".
			return tomcatProperties.getProperty("server.info").split("/")[1];
		} catch (FileNotFoundException e) {
			logger.error("[getTomcatVersion] FileNotFoundException " + e.getMessage());
			return "";
		} catch (IOException e) {
			logger.error("[getTomcatVersion] IOException " + e.getMessage());
			return "";
		} catch (Exception e) {
			logger.error("[getTomcatVersion] Exception " + e.getMessage());
			return "";
		} finally {
			// Runs on success and on every error path, so the scratch directory is removed after
			// each call.
			deleteDirectory(destFile.getAbsolutePath());
		}
	}

	/**
	 * Reads Implementation-Version from the main manifest of dir/jre/lib/rt.jar. A blank dir or
	 * any exception gives "". A manifest without the attribute gives null, because
	 * Attributes.getValue returns null for a missing name.
	 */
	public static String getJdkVersion(String dir) {
		logger.info("[getJdkVersion]");
		if (dir.trim().length() == 0) {
			return "";
		}
		try {
			String completeJar = dir + "/jre/lib/rt.jar";
			JarFile jarFile = new JarFile(completeJar);
			String version = jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			jarFile.close();
			return version;
		} catch (FileNotFoundException e) {
			logger.error("[getJavaVersion] FileNotFoundException " + e.getMessage());
		} catch (IOException e) {
			logger.error("[getJavaVersion] IOException " + e.getMessage());
		} catch (Exception e) {
			logger.error("[getJavaVersion] Exception " + e.getMessage());
		}
		return "";
	}

	/**
	 * Allowed jar names in common/. doInstall keeps these and later copies them into Tomcat's lib
	 * folder; it deletes every other .jar in common/.
	 */
	public static final String[] COMMON_JARS = { "commons-codec-1.6.jar", "commons-logging-1.1.1.jar", "jalreriaTomcat.jar" };

	/**
	 * Cached install type: -1 until detected, then 0, 1 or 2. A scan that matches nothing leaves
	 * -1, so the next call scans again.
	 */
	private static int isType = -1;

	/**
	 * Sets isType from the .war files in the installer folder by looking for marker entries with
	 * ZIPUtils. Type 0 (a war containing JalreriaCX.html) always wins, type 1 (Chronolist.html)
	 * replaces only 2 or -1, and type 2 (all four App*.class markers) fills only -1. Example: wars
	 * scanned in the order A (type 2 markers), B (type 0), C (type 1) end at 0, because A sets 2,
	 * B sets 0 and C cannot replace it. Once a type is set, later calls skip the scan, so wars
	 * added afterwards are not seen.
	 */
	public static void validIsType() {
		logger.info("[getAppNameToInstall]");
		if (isType == -1) {
			String[] fileNames = new File(getCurrentDir()).list();
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].toLowerCase().endsWith(".war")) {
					if (ZIPUtils.containsFile(getCurrentDir() + "/" + fileNames[i], "JalreriaCX.html")) {
						isType = 0;
					} else {
						if (ZIPUtils.containsFile(getCurrentDir() + "/" + fileNames[i], "Chronolist.html")) {
							if (isType != 0) {
								isType = 1;
							}
						} else if (ZIPUtils.containsFiles(getCurrentDir() + "/" + fileNames[i], Arrays.asList(new String[] { "AppClientInit.class", "AppServerInit.class",
								"AppSharedUtils.class", "AppBusinessFacade.class" }))) {

							if (isType != 0 && isType != 1) {
								isType = 2;
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Runs detection on first use and returns the cached type, which is -1 if no war matched.
	 */
	public static int getInstallType() {
		logger.info("[getInstallType]");
		validIsType();
		return isType;
	}

	public static String getAppNameToInstall() {
		logger.info("[getAppNameToInstall]");
		validIsType();
		return getAppNameToInstall(isType);
	}

	/**
	 * Maps a type to its display name; -1 and any other unknown value fall back to the type 0
	 * name.
	 */
	public static String getAppNameToInstall(int appType) {
		logger.info("[getAppNameToInstall]");
		if (appType == 0) {
			return "JalreriaCX";
		} else if (appType == 1) {
			return "Chronolist";
		} else if (appType == 2) {
			return "Jalreria based";
		} else {
			return "JalreriaCX";
		}
	}

	/**
	 * Type 1 gets its own control-center base address, and every other value, -1 included, gets
	 * the other one. doInstall writes this into each web.xml serverLicense parameter, using the
	 * web app's own type.
	 */
	public static String getServerLicense(int appType) {
		logger.info("[getServerLicense]");
		if (appType == 1) {
			return "http://controlCenter.vendor-b.example/controlCenter";
		} else {
			return "http://controlCenter.vendor-a.example/controlCenter";
		}
	}

	/**
	 * Base address from getServerLicense with the registration REST path appended.
	 */
	public static String getRegisterInstallAddress(int appType) {
		logger.info("[getRegisterInstallAddress]");
		return getServerLicense(appType) + "/rest/execute/registerInstall";
	}

	/**
	 * Module name, used as the webapp folder name and the .war file name. Types 0 and 2 share one
	 * name. loadConfig gives this name to the single web app it builds when migrating an
	 * old-format config.
	 */
	public static String getModuleNameToInstall() {
		logger.info("[getModuleNameToInstall]");
		validIsType();
		if (isType == 0 || isType == 2) {
			return "jalreriaCX";
		} else if (isType == 1) {
			return "chronolist";
		} else {
			return "jalreriaCX";
		}
	}

	/**
	 * Types 0 and 2 and any unknown value share one service name; only type 1 differs.
	 */
	public static String getServiceNameToInstall() {
		logger.info("[getServiceNameToInstall]");
		validIsType();
		if (isType == 0 || isType == 2) {
			return "CX";
		} else if (isType == 1) {
			return "CHRONO";
		} else {
			return "CX";
		}
	}

	/**
	 * Works like getAppNameToInstall but returns company labels; unknown types fall back to the
	 * type 0 label.
	 */
	public static String getCompanyNameToInstall() {
		logger.info("[getCompanyNameToInstall]");
		validIsType();
		if (isType == 0) {
			return "JALRERIA software";
		} else if (isType == 1) {
			return "Chronolist";
		} else if (isType == 2) {
			return "JALRERIA based";
		} else {
			return "JALRERIA software";
		}
	}

	/**
	 * Version of a .war waiting to be installed, taken from Implementation-Version in its
	 * manifest. A missing file or any exception gives "", and a manifest without that attribute
	 * gives null.
	 */
	public static String getCXVersionToInstall(String warFileName) {
		logger.info("[getCXVersionToInstall]");
		File warFile = new File(warFileName);
		if (!warFile.exists()) {
			return "";
		}
		try {
			JarFile jarFile = new JarFile(warFile);
			String version = jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			jarFile.close();
			return version;
		} catch (Exception e) {
			logger.error("[getCXVersionToInstall] Exception " + e.getMessage());
			return "";
		}
	}

	/**
	 * Version of an already deployed webapp, read from the exploded
	 * webapps/<name>/META-INF/MANIFEST.MF. Unlike the war variant, a missing attribute becomes "",
	 * so this method never returns null.
	 */
	public static String getCXVersion(String tomcatDir, String webAppName) {
		logger.info("[getCXVersion]");
		if (tomcatDir.trim().length() == 0 || webAppName.trim().length() == 0) {
			return "";
		}
		File manifestFile = new File(tomcatDir + "/webapps/" + webAppName + "/META-INF/MANIFEST.MF");
		if (manifestFile.exists()) {
			try {
				InputStream is = new FileInputStream(manifestFile);
				Manifest manifest = new Manifest(is);
				String retour = manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
				is.close();
				return retour != null ? retour : "";
			} catch (Exception e) {
				logger.error("[getCXVersion] Exception " + e.getMessage());
				return "";
			}
		}
		return "";
	}

	/**
	 * Tests the settings by opening a JDBC connection and closing it at once. Class.forName loads
	 * the driver so DriverManager can find it. A missing driver class, a bad URL or a refused
	 * login all land in the catch and give false.
	 */
	public static boolean isConnectionCorrect(String user, String password, String url, String driverClass) {
		logger.info("[isConnectionCorrect]");
		try {
			Class.forName(driverClass);
			Connection connection = DriverManager.getConnection(url, user, password);
			if (connection == null) {
				return false;
			}
			connection.close();
			return true;
		} catch (Exception e) {
			logger.error("[isConnectionCorrect] " + e.getMessage());
			return false;
		}
	}

	/**
	 * Loads the install configuration from config.xml in the installer folder. It shows an alert
	 * and returns null when the file is missing or cannot be read. It reads the file twice: a
	 * streaming pass reads only the version attribute of the root element, then a JAXB pass
	 * unmarshals either the old AppConfigInfo format or the current InstallConfigInfo format.
	 */
	public static InstallConfigInfo loadConfig(Shell shell) {
		if (!new File(InstallerUtils.getCurrentDir(), CONFIG_FILENAME).exists()) {
			SWTUtils.alert(shell, Messages.getString("message.errConfigFileNotFound"));
			return null;
		} else {
			String configVersion = "";
			InstallConfigInfo appInfo;

			try {
				XMLInputFactory xif = XMLInputFactory.newFactory();
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				StreamSource xml = new StreamSource(new File(getCurrentDir(), CONFIG_FILENAME));
				XMLStreamReader xsr = xif.createXMLStreamReader(xml);
				xsr.nextTag(); // jump into the root element
				// A root without a version attribute leaves configVersion empty, which selects the
				// old-format migration below.
				String version = xsr.getAttributeValue("", "version");
				if (version != null) {
					configVersion = version;
				}
				xsr.close();
			} catch (Exception ex) {
				SWTUtils.alert(shell, Messages.getString("message.errConfigFileReadVersion") + ex.getMessage());
				return null;
			}

			try {
				// external entities are not resolved when reading the config file
				XMLInputFactory safeXif = XMLInputFactory.newFactory();
				safeXif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				// Old format: its flat fields are copied into the Java server and mail server
				// parts of a new InstallConfigInfo. One web app entry is built from the remaining
				// fields and named by getModuleNameToInstall, which triggers type detection.
				if (configVersion == null || configVersion.trim().length() == 0) {
					JAXBContext context = JAXBContext.newInstance(AppConfigInfo.class);
					Unmarshaller unmarshaller = context.createUnmarshaller();
					AppConfigInfo oldInfo = (AppConfigInfo) unmarshaller.unmarshal(safeXif.createXMLStreamReader(new StreamSource(new File(getCurrentDir(), CONFIG_FILENAME))));

					appInfo = new InstallConfigInfo();
					// The old home folder is used both as the install home and as the web app's
					// config home.
					appInfo.setCxHome(oldInfo.getCxHome());

					appInfo.getJavaServer().setJdkHome(oldInfo.getJdkHome());
					appInfo.getJavaServer().setTomcatHome(oldInfo.getTomcatHome());
					appInfo.getJavaServer().setTomcatPortADMIN(oldInfo.getTomcatPortADMIN());
					appInfo.getJavaServer().setTomcatPortAJP(oldInfo.getTomcatPortAJP());
					appInfo.getJavaServer().setTomcatPortHTTP(oldInfo.getTomcatPortHTTP());

					appInfo.getMailServer().setSmtpComposeMailURL(oldInfo.getSmtpComposeMailURL());
					appInfo.getMailServer().setSmtpFrom(oldInfo.getSmtpFrom());
					appInfo.getMailServer().setSmtpHost(oldInfo.getSmtpHost());
					appInfo.getMailServer().setSmtpLOTUS(oldInfo.isSmtpLOTUS());
					appInfo.getMailServer().setSmtpPassword(oldInfo.getSmtpPassword());
					appInfo.getMailServer().setSmtpPort(oldInfo.getSmtpPort());
					appInfo.getMailServer().setSmtpSSL(oldInfo.isSmtpSSL());
					appInfo.getMailServer().setSmtpUser(oldInfo.getSmtpUser());

					ConfigWebAppInfo webAppConfigInfo = new ConfigWebAppInfo();
					webAppConfigInfo.setName(InstallerUtils.getModuleNameToInstall());
					webAppConfigInfo.setSessionTimeout(oldInfo.getSessionTimeout());
					webAppConfigInfo.setConfigHome(oldInfo.getCxHome());
					webAppConfigInfo.setDbInfo(oldInfo.getDbInfo());

					appInfo.getConfigs().add(webAppConfigInfo);
				} else {
					// Current format: the file maps directly onto InstallConfigInfo.
					JAXBContext context = JAXBContext.newInstance(InstallConfigInfo.class);
					Unmarshaller unmarshaller = context.createUnmarshaller();
					appInfo = (InstallConfigInfo) unmarshaller.unmarshal(safeXif.createXMLStreamReader(new StreamSource(new File(getCurrentDir(), CONFIG_FILENAME))));
				}
				return appInfo;
			} catch (Exception e) {
				e.printStackTrace();
				SWTUtils.alert(shell, Messages.getString("message.errLoadConfig") + e.getMessage());
				return null;
			}
		}
	}

	/**
	 * Writes the configuration to config.xml in the installer folder, always in the
	 * InstallConfigInfo form, replacing the old file. JAXB errors propagate to the caller.
	 */
	public static void saveConfig(InstallConfigInfo appConfigInfo) throws Exception {
		JAXBContext context = JAXBContext.newInstance(InstallConfigInfo.class);
		Marshaller m = context.createMarshaller();
		m.marshal(appConfigInfo, new File(getCurrentDir(), CONFIG_FILENAME));
	}

	/**
	 * This overload copies even when the destination already exists, overwriting it.
	 */
	public static boolean copyFile(String sourceFile, String destFile) {
		return copyFile(sourceFile, destFile, true);
	}

	/**
	 * Copies one file byte for byte, creating or truncating the destination. It returns false,
	 * after logging, when either path is a directory or any I/O error occurs. When the destination
	 * exists and copyIfExists is false it returns true without copying, so callers cannot tell a
	 * skipped copy from a real one.
	 */
	public static boolean copyFile(String sourceFile, String destFile, boolean copyIfExists) {
		logger.info("[copyFile] input=" + sourceFile + ", output=" + destFile + ", copyIfExists=" + copyIfExists);
		try {
			File outputFile = new File(destFile);

			if (outputFile.isDirectory())
				throw new Exception("output file is a directory");

			if (outputFile.exists() && !copyIfExists)
				return true;

			File inputFile = new File(sourceFile);

			if (inputFile.isDirectory())
				throw new Exception("input file is a directory");

			FileInputStream in = new FileInputStream(inputFile);
			FileOutputStream out = new FileOutputStream(outputFile);

			// Transfer bytes from in to out
			byte[] buffer = new byte[5000];
			// read returns -1 at end of file, which ends the loop. Each pass writes only the bytes
			// actually read, so a final partial block of, say, 1200 bytes is written as 1200
			// bytes, not 5000.
			int readBytes = in.read(buffer);
			while (readBytes > 0) {
				out.write(buffer, 0, readBytes);
				readBytes = in.read(buffer);
			}
			in.close();
			out.close();

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Recursively copies a directory tree and passes copyIfExists down to every file. Errors are
	 * logged, not thrown. An exception here stops only the current level, and a failed file copy
	 * is logged by copyFile while the loop moves on to the next entry.
	 */
	public static void copyDirectory(String source, String destination, boolean copyIfExists) {

		logger.info("[copyDirectory] source=" + source + ", destination=" + destination + ", copyIfExists=" + copyIfExists);

		try {
			File f1 = new File(source);

			if (!f1.exists()) {
				throw new Exception("source do not exists");
			}

			if (!f1.isDirectory()) {
				throw new Exception("source is not a directory");
			}

			File f2 = new File(destination);

			if (!f2.exists()) {
				// mkdir creates only the last path element, so the destination's parent must
				// already exist.
				f2.mkdir();
			} else if (!f2.isDirectory()) {
				throw new Exception("destination is not a directory");
			}

			String sourcePath = f1.getAbsolutePath() + File.separator;
			String destPath = f2.getAbsolutePath() + File.separator;

			String[] files = f1.list();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if ((new File(sourcePath + files[i]).isDirectory())) {
						copyDirectory(sourcePath + files[i], destPath + files[i], copyIfExists);
					} else {
						copyFile(sourcePath + files[i], destPath + files[i], copyIfExists);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * A missing file also makes delete fail, and that is only logged as a warning, so callers can
	 * use this on a path that may not exist.
	 */
	public static void deleteFile(String fileName) {
		logger.info("[deleteFile] removing " + fileName);
		if (!(new File(fileName).delete())) {
			logger.warn("[deleteFile] not removed ");
		}
	}

	/**
	 * Deletes a directory tree depth-first. Entries that are not regular files are recursed into,
	 * files are deleted, and then the directory itself is deleted. Failures are logged and the
	 * walk continues.
	 */
	public static void deleteDirectory(String dir) {
		logger.info("[deleteDirectory] dir=" + dir);
		File theDirectory = new File(dir);
		String files[] = theDirectory.list();
		// list returns null for a missing path or a plain file, and in both cases the method
		// returns without deleting anything. This is why doInstall can call it on webapp folders
		// that may not exist.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File theFile = new File(dir, files[i]);
			if (!theFile.isFile()) {
				deleteDirectory(theFile.getPath());
			} else {
				logger.info("[deleteDirectory] removing " + theFile.getPath());
				if (!theFile.delete()) {
					logger.error("[deleteDirectory] Couldn't remove " + theFile.getPath());
				}
			}
		}
		logger.info("[deleteDirectory] removing " + theDirectory.getPath());
		if (!theDirectory.delete()) {
			logger.error("[deleteDirectory] Couldn't remove " + theDirectory.getPath());
		}
	}

	/**
	 * True for null, empty or whitespace-only text; doInstall uses it to spot a web app with no
	 * mail host of its own.
	 */
	public static boolean isValeurVide(String value) {
		if (value == null || value.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Transforme les appels a Thread.sleep en try-catch
	 * @param miliseconds pause apres une operation d'installation
	 */
	public static void threadSleep(int miliseconds) {
		// An interrupt is printed and swallowed. The caller continues after a shorter pause, and
		// the thread's interrupt flag is left cleared.
		try {
			Thread.sleep(miliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites Tomcat's conf/server.xml line by line to apply the admin, HTTP and AJP ports from
	 * appInfo. Only a line that holds both the element name and port="..." is changed, so an
	 * element whose attributes span several lines keeps its old port. The whole file is buffered
	 * and then written back with CRLF endings; errors are logged and rethrown.
	 */
	public static void updateServerXMLFile(InstallConfigInfo appInfo) throws Exception {
		logger.info("[updateServerXMLFile]");
		try {
			String fileName = appInfo.getJavaServer().getTomcatHome() + "/conf/server.xml";
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			StringBuffer sbFile = new StringBuffer();
			String line;
			int posStart;
			int posEnd;
			boolean deleteLines = false;
			String stopDeleteStringFound = "";
			while ((line = br.readLine()) != null) {
				if (deleteLines) {
					if (line.indexOf(stopDeleteStringFound) != -1) {
						deleteLines = false;
					}
					line = null;
				} else {
					// The <Server line gets the admin port.
					if (line.indexOf("<Server") != -1 && line.indexOf("port=") != -1) {
						posStart = line.indexOf("port=\"");
						// posStart + 6 skips the six characters of port=" so the search finds the
						// closing quote. For example, <Server port="8005" shutdown="SHUTDOWN">
						// with admin port 9005 becomes <Server port="9005" shutdown="SHUTDOWN">.
						posEnd = line.indexOf("\"", posStart + 6);
						line = line.substring(0, posStart) + "port=\"" + appInfo.getJavaServer().getTomcatPortADMIN() + line.substring(posEnd);
					} else if (line.indexOf("<Connector") != -1 && line.indexOf("port=\"") != -1
							&& (line.indexOf("protocol=\"HTTP/1.1") != -1 || line.indexOf("protocol=\"AJP/1.3") != -1)) {
						// For Connector lines the protocol picks the value: HTTP/1.1 gets the HTTP
						// port and AJP/1.3 gets the AJP port. Connectors with any other protocol
						// string are not matched and keep their ports.
						posStart = line.indexOf("port=\"");
						posEnd = line.indexOf("\"", posStart + 6);
						StringBuffer sb = new StringBuffer();
						sb.append(line.substring(0, posStart));
						sb.append("port=\"");
						if (line.indexOf("protocol=\"HTTP/1.1") != -1) {
							sb.append(appInfo.getJavaServer().getTomcatPortHTTP());
						} else {
							sb.append(appInfo.getJavaServer().getTomcatPortAJP());
						}
						sb.append(line.substring(posEnd));
						line = sb.toString();
					}
				}
				if (line != null) {
					sbFile.append(line);
					sbFile.append("\r\n");
				}
			} // while()
			br.close();

			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			bw.write(sbFile.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			logger.error("[updateServerXMLFile] " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Two-text form: there is no anchor, and every matching line is rewritten.
	 */
	public static void replaceInFileSearchedTextWithEndLine(String filename, String searchedText, String endLineAfterSearchedText) throws Exception {
		replaceInFileSearchedTextWithEndLine(filename, null, searchedText, endLineAfterSearchedText);
	}

	/**
	 * Anchored form that rewrites every matching line after the anchor.
	 */
	public static void replaceInFileSearchedTextWithEndLine(String filename, String firstSearchedText, String lineSearchedText, String endLineAfterSearchedText)
			throws Exception {
		replaceInFileSearchedTextWithEndLine(filename, firstSearchedText, lineSearchedText, endLineAfterSearchedText, true);
	}

	/**
	 * Rewrites a text file line by line. Each qualifying line that contains lineSearchedText is
	 * cut right after that text, endLineAfterSearchedText is appended, and the rest of the line is
	 * dropped. With a non-null firstSearchedText, all lines up to and including the first line
	 * holding it are left unchanged. With replaceAll false, the method stops after the first
	 * rewrite. The file is buffered in memory and rewritten with CRLF endings; errors are logged
	 * and rethrown.
	 */
	public static void replaceInFileSearchedTextWithEndLine(String filename, String firstSearchedText, String lineSearchedText, String endLineAfterSearchedText,
			boolean replaceAll) throws Exception {
		logger.info("[replaceInFileSearchedTextWithEndLine]");
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			StringBuffer sbFile = new StringBuffer();
			String line;
			boolean doFirstSearch = firstSearchedText != null;
			boolean doFirstReplace = false;
			while ((line = br.readLine()) != null) {
				// The anchor line itself goes through this branch and is kept as is, so the target
				// text must be on a later line. For example, with the anchor
				// <param-name>configDirectory</param-name>, the <param-value> on a following line
				// is rewritten.
				if (doFirstSearch) {
					if (line.indexOf(firstSearchedText) != -1) {
						doFirstSearch = false;
					}
				} else {
					if ((replaceAll || !doFirstReplace) && line.indexOf(lineSearchedText) != -1) {
						// The text before the match is kept, so indentation survives. For example,
						// "    <param-value>old</param-value>" with the end "C:/cx</param-value>"
						// becomes "    <param-value>C:/cx</param-value>".
						line = line.substring(0, line.indexOf(lineSearchedText)) + lineSearchedText + endLineAfterSearchedText;
						doFirstReplace = true;
					}
				}
				sbFile.append(line);
				sbFile.append("\r\n");
			} // while()
			br.close();

			BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			bw.write(sbFile.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			logger.error("[replaceInFileSearchedTextWithEndLine] " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Replaces the first occurrence of searchedText on each line with newText and keeps the rest
	 * of the line. With replaceAll false, only the first matching line in the file is changed. A
	 * file without the text is rewritten with no change except that its line endings become CRLF.
	 * Errors are logged and rethrown.
	 */
	public static void replaceInFileSearchedTextWithNewText(String filename, String searchedText, String newText, boolean replaceAll) throws Exception {
		logger.info("[replaceInFileSearchedTextWithNewText]");
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			StringBuffer sbFile = new StringBuffer();
			String line;
			boolean doFirstReplace = false;
			while ((line = br.readLine()) != null) {
				if (replaceAll || !doFirstReplace) {
					int pos = line.indexOf(searchedText);
					if (pos != -1) {
						// Example: "a X b" with searchedText "X" and newText "Y" gives "a Y b";
						// when the match ends the line, the tail is empty.
						line = line.substring(0, pos) + newText + (line.length() > pos + searchedText.length() ? line.substring(pos + searchedText.length()) : "");
						doFirstReplace = true;
					}
				}
				sbFile.append(line);
				sbFile.append("\r\n");
			} // while()
			br.close();

			BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			bw.write(sbFile.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			logger.error("[replaceInFileSearchedTextWithNewText] " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Replaces the span from searchedStartText through the next searchedEndText on a line with
	 * newText. A line that has the start text but no end text after it is left unchanged and does
	 * not count as the first replacement.
	 */
	public static void replaceInFileSearchedStartEndTextWithNewText(String filename, String searchedStartText, String searchedEndText, String newText, boolean replaceAll)
			throws Exception {
		logger.info("[replaceInFileSearchedStartEndTextWithNewText]");
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			StringBuffer sbFile = new StringBuffer();
			String line;
			boolean doFirstReplace = false;
			int posStart;
			int posEnd;
			while ((line = br.readLine()) != null) {
				if (replaceAll || !doFirstReplace) {
					posStart = line.indexOf(searchedStartText);
					if (posStart != -1) {
						posEnd = line.indexOf(searchedEndText, posStart + searchedStartText.length());
						if (posEnd != -1) {
							line = line.substring(0, posStart) + newText + line.substring(posEnd + searchedEndText.length());
							doFirstReplace = true;
						}
					}
				}
				sbFile.append(line);
				sbFile.append("\r\n");
			} // while()
			br.close();

			BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			bw.write(sbFile.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			logger.error("[replaceInFileSearchedStartEndTextWithNewText] " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Performs the installation described by appInfo and reports through monitor. It validates the
	 * inputs, unzips the bundled JDK and Tomcat when needed, and removes conflicting jars from
	 * Tomcat's lib folder. It then deploys and configures each checked web app, sets Tomcat's
	 * ports, and copies the shared jars and native libraries. A validation failure throws with a
	 * localized message, and a cancel check returns early, leaving the steps already done in
	 * place.
	 */
	public static void doInstall(IProgressMonitor monitor, InstallConfigInfo appInfo) throws Exception {
		logger.info("[doInstall]");
		try {
			// compute war file to setup
			ArrayList<String> warFiles = new ArrayList<String>();
			// Only the number of archives found is used below, to size the progress task and to
			// refuse an install when there are none.
			String[] fileNames = new File(getCurrentDir()).list();
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].toLowerCase().endsWith(".war")) {
					// The .war extension is removed here, e.g. "jalreriaCX.war" becomes
					// "jalreriaCX".
					warFiles.add(fileNames[i].substring(0, fileNames[i].length() - 4));
				}
			}
			// compute jars to setup
			ArrayList<String> libFiles = new ArrayList<String>();
			fileNames = new File(getCurrentDir() + "/common").list();
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].endsWith(".jar")) {
					// Jars not listed in COMMON_JARS are deleted from the installer's own common/
					// folder, not just skipped.
					boolean isNoNeedJar = true;
					for (String okJarFile : COMMON_JARS) {
						if (fileNames[i].equals(okJarFile)) {
							isNoNeedJar = false;
							libFiles.add(fileNames[i]);
							break;
						}
					}
					// delete unused jar files
					if (isNoNeedJar) {
						deleteFile(new File(getCurrentDir() + "/common").getAbsolutePath() + "/" + fileNames[i]);
					}
				}
			}
			if (warFiles.size() == 0) {
				throw new Exception(Messages.getString("message.errNoAppToInstall"));
			}

			// to continue with task and percentage complete
			monitor.beginTask("Checking install requirements ", 9 + warFiles.size() * 6);
			// The task total set just above is 9 fixed units plus 6 per war. The 9 are seven
			// unconditional worked(1) calls outside the per-webapp loop and one more each when the
			// JDK or Tomcat is unzipped. The 6 come per web app, either one at a time or as a
			// single worked(6) for an unchecked one.
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return;
			}

			// Ports are compared as strings, ignoring case, and all three must differ; for
			// example, admin 8005, AJP 8009 and HTTP 8009 fails here.
			if (appInfo.getJavaServer().getTomcatPortADMIN().equalsIgnoreCase(appInfo.getJavaServer().getTomcatPortAJP())
					|| appInfo.getJavaServer().getTomcatPortADMIN().equalsIgnoreCase(appInfo.getJavaServer().getTomcatPortHTTP())
					|| appInfo.getJavaServer().getTomcatPortAJP().equalsIgnoreCase(appInfo.getJavaServer().getTomcatPortHTTP())) {
				throw new Exception(Messages.getString("message.errTomcatPortIdentical"));
			}

			for (ConfigWebAppInfo webAppConfig : appInfo.getConfigs()) {
				if (webAppConfig.isChecked()) {
					// Every checked web app needs a non-empty database password before anything is
					// created under the home folder.
					if (webAppConfig.getDbInfo().getPassword() == null || webAppConfig.getDbInfo().getPassword().isEmpty()) {
						throw new Exception(Messages.getString("message.errWebAppDBWithoutPassword", webAppConfig.getName()));
					}
				}
			}

			monitor.worked(1);

			ZIPUtils zipUtils = new ZIPUtils();

			File testHomeDir = new File(appInfo.getCxHome());
			// The home folder is created first so the JDK and Tomcat archives can be unzipped into
			// it.
			if (!testHomeDir.exists()) {
				testHomeDir.mkdirs();
			}

			boolean bJDKDirOk = false;
			File testJDKDir = new File(appInfo.getJavaServer().getJdkHome());
			String defaultJDKDir = appInfo.getCxHome() + InstallerUtils.fileSeparator + InstallerUtils.getJdkDestinationFolder();
			logger.info("[doInstall] " + appInfo.getJavaServer().getJdkHome() + "=" + defaultJDKDir);
			// The bundled JDK is unzipped only when the configured JDK home is missing and is
			// exactly the default path: home + separator + getJdkDestinationFolder. A custom path
			// that is missing goes straight to the validation failure below.
			if (!testJDKDir.exists() && appInfo.getJavaServer().getJdkHome().equals(defaultJDKDir)) {
				logger.info("[doInstall] " + Messages.getString("progress.installJDK"));
				monitor.setTaskName(Messages.getString("progress.installJDK"));
				threadSleep(500);
				zipUtils.unZip(getCurrentDir() + "/install/" + getJdkZipToInstall(), appInfo.getCxHome());
				if (isMac()) {
					new File(appInfo.getJavaServer().getJdkHome() + "/bin/java").setExecutable(true);
				}
				monitor.worked(1);
			}
			// exists() checks the disk again, so a JDK just unzipped to this path passes. A JDK
			// counts as valid only when it has jre/bin.
			if (testJDKDir.exists()) {
				String jreDir = testJDKDir.getAbsolutePath() + "/jre";
				if (new File(jreDir).exists()) {
					if (new File(jreDir + "/bin").exists()) {
						bJDKDirOk = true;
					}
				}
			}
			if (!bJDKDirOk) {
				throw new Exception(Messages.getString("message.errJDKNotValid"));
			}
			monitor.worked(1);

			// An empty recorded Tomcat version makes the code unzip the bundled archive into the
			// home folder. The version is then read back from the configured Tomcat home, which
			// gives "" if that home is not the unzipped folder.
			if (appInfo.getJavaServer().getTomcatVersion().length() == 0) {
				logger.info("[doInstall] " + Messages.getString("progress.installTomcat"));
				monitor.setTaskName(Messages.getString("progress.installTomcat"));
				threadSleep(500);
				zipUtils.unZip(getCurrentDir() + "/install/" + getTomcatZipToInstall(), appInfo.getCxHome());
				appInfo.getJavaServer().setTomcatVersion(getTomcatVersion(appInfo.getJavaServer().getTomcatHome()));

				if (isMac()) {
					new File(appInfo.getJavaServer().getTomcatHome() + "/bin/catalina.sh").setExecutable(true);
				}
				monitor.worked(1);
			}
			boolean bTomcatDirOk = false;
			File testTomcatDir = new File(appInfo.getJavaServer().getTomcatHome());
			// Tomcat counts as valid only when its home, webapps and lib folders all exist.
			if (testTomcatDir.exists()) {
				if (new File(appInfo.getJavaServer().getTomcatWebappsDirectory()).exists()) {
					if (new File(appInfo.getJavaServer().getTomcatLibDirectory()).exists()) {
						bTomcatDirOk = true;
					}
				}
			}
			if (!bTomcatDirOk) {
				throw new Exception(Messages.getString("message.errTomcatNotValid"));
			}
			monitor.worked(1);

			// remove old log4j or other jars
			fileNames = new File(appInfo.getJavaServer().getTomcatLibDirectory()).list();
			// Names are lowercased before both the prefix tests and the path building. Paths here
			// and below are joined by plain concatenation, which assumes that
			// getTomcatLibDirectory and getTomcatWebappsDirectory end with a separator.
			for (String fileName : fileNames) {
				fileName = fileName.toLowerCase();
				if (fileName.startsWith("log4j") && (fileName.endsWith(".jar") || fileName.endsWith(".properties"))) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
				if (fileName.startsWith("eclipse") && fileName.endsWith(".jar")) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
				if (fileName.startsWith("jdbc_") && fileName.endsWith(".jar")) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
				if (fileName.startsWith("mysql-connector") && fileName.endsWith(".jar")) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
				if (fileName.startsWith("commons-codec") && fileName.endsWith(".jar")) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
				if (fileName.startsWith("commons-logging") && fileName.endsWith(".jar")) {
					deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + fileName);
				}
			}

			if (monitor.isCanceled()) {
				return;
			}

			// Every configured web app, checked or not, gets its JDBC driver jar refreshed in
			// Tomcat's lib folder. The jar name comes from the configured driver, and the jar must
			// exist under common/jdbc/ or the install stops.
			for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
				String moduleName = webAppInfo.getName();

				logger.info("[doInstall] " + Messages.getString("progress.jdbcFile", moduleName));
				// Nettoyage de jdbc precedemment copie
				String jdbcFileName = DBJdbcInfo.getDriverJAR(webAppInfo.getDbInfo().getDriver());
				File jdbcFile = new File(getCurrentDir() + "/common/jdbc/" + jdbcFileName);
				if (!jdbcFile.exists()) {
					throw new Exception(Messages.getString("message.errFileNotFound") + jdbcFile.getPath());
				}
				deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + jdbcFileName);
				copyFile(getCurrentDir() + "/common/jdbc/" + jdbcFileName, appInfo.getJavaServer().getTomcatLibDirectory() + jdbcFileName);

				// install for checked checkbox
				if (webAppInfo.isChecked()) {

					if (monitor.isCanceled()) {
						return;
					}

					// <HOME>/documents: to handle stuff that may be configured
					File cxHomeDocumentsDir = new File(webAppInfo.getConfigHome() + "/documents");
					if (!cxHomeDocumentsDir.exists()) {
						if (!cxHomeDocumentsDir.mkdirs()) {
							throw new Exception(Messages.getString("message.errCanNotCreateDirs", "<HOME>\\<configName>\\documents"));
						}
					}
					// <HOME>/config: directory to handle config files
					File cxHomeConfigDir = new File(webAppInfo.getConfigHome() + "/config");
					if (!cxHomeConfigDir.exists()) {
						if (!cxHomeConfigDir.mkdirs()) {
							throw new Exception(Messages.getString("message.errCanNotCreateDirs", "<HOME>\\<configName>\\config"));
						}
					}
					if ((new File(getCurrentDir() + "/config")).exists()) { // copy config file no erase old one
						fileNames = new File(getCurrentDir() + "/config").list();
						for (int i = 0; i < fileNames.length; i++) {
							String destFileName = webAppInfo.getConfigHome() + "/config/" + fileNames[i];
							// Config files already in the home folder are kept, so edits made
							// there survive a reinstall; report files below are overwritten every
							// time.
							if (!(new File(destFileName)).exists()) {
								copyFile(getCurrentDir() + "/config/" + fileNames[i], destFileName);
							}
						}
					}
					// <HOME>/reports: directory to handle jasperReports
					File cxHomeReportsDir = new File(webAppInfo.getConfigHome() + "/reports");
					if (!cxHomeReportsDir.exists()) {
						if (!cxHomeReportsDir.mkdirs()) {
							throw new Exception(Messages.getString("message.errCanNotCreateDirs", "<HOME>\\<configName>\\reports"));
						}
					}
					if ((new File(getCurrentDir() + "/reports")).exists()) { // copy report files to update
						fileNames = new File(getCurrentDir() + "/reports").list();
						for (int i = 0; i < fileNames.length; i++) {
							String destFileName = webAppInfo.getConfigHome() + "/reports/" + fileNames[i];
							copyFile(getCurrentDir() + "/reports/" + fileNames[i], destFileName);
						}
					}
					
					
					
					logger.info("[doInstall] " + Messages.getString("progress.deleteApp", moduleName));
					monitor.setTaskName(Messages.getString("progress.deleteApp", moduleName));
					monitor.worked(1);
					threadSleep(500);
					// The old war, the exploded folder, the work folder and the per-app context
					// file are all removed, so nothing of the previous deployment remains.
					deleteFile(appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + ".war");
					deleteDirectory(appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName);
					deleteDirectory(appInfo.getJavaServer().getTomcatHome() + "/work/catalina/localhost/" + moduleName);
					deleteFile(appInfo.getJavaServer().getTomcatHome() + "/conf/catalina/localhost/" + moduleName + ".xml"); // deleting the config for this

					if (monitor.isCanceled()) {
						return;
					}

					logger.info("[doInstall] " + Messages.getString("progress.installApp", moduleName));
					monitor.setTaskName(Messages.getString("progress.installApp", moduleName));
					monitor.worked(1);
					threadSleep(500);
					new File(appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName).mkdirs(); // creating the dir for war
					// The war is taken from the installer folder under the module name, so each
					// configured web app name must match a .war there.
					zipUtils.unZip(getCurrentDir() + "/" + moduleName + ".war", appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName);

					if (monitor.isCanceled()) {
						return;
					}

					logger.info("[doInstall] " + Messages.getString("progress.configApp", moduleName));
					monitor.setTaskName(Messages.getString("progress.configApp", moduleName));
					monitor.worked(1);
					threadSleep(500);
					// update web.xml
					String webXMLFile = appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/WEB-INF/web.xml";
					logger.info("[doInstall] Config File " + webXMLFile);
					// The session timeout uses the unanchored form, so every line containing
					// <session-timeout> is rewritten.
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<session-timeout>", webAppInfo.getSessionTimeout() + "</session-timeout>");
					// Each parameter is found by its param-name line, and only the first
					// <param-value> after it is rewritten, so the value must sit on a later line
					// than the name.
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>configDirectory</param-name>", "<param-value>", webAppInfo.getConfigHome()
							+ "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>installDirectory</param-name>", "<param-value>", getCurrentDir() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>net.sf.jasperreports.web.file.repository.root</param-name>", "<param-value>", webAppInfo.getConfigHome()
							+ "/reports</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>useMocks</param-name>", "<param-value>", "false</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>inDEV</param-name>", "<param-value>", "false</param-value>", false);
					// The license server address follows the web app's own type, not the detected
					// install type.
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>serverLicense</param-name>", "<param-value>", getServerLicense(webAppInfo.getType())
							+ "</param-value>", false);

					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>javax.persistence.jdbc.driver</param-name>", "<param-value>", webAppInfo.getDbInfo()
							.getDriverClassname() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>javax.persistence.jdbc.url</param-name>", "<param-value>",
							webAppInfo.getDbInfo().getUrl() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>javax.persistence.jdbc.user</param-name>", "<param-value>",
							webAppInfo.getDbInfo().getUser() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>javax.persistence.jdbc.password</param-name>", "<param-value>",
							webAppInfo.getDbInfo().getPassword() + "</param-value>", false);
					// A web app without a mail host of its own takes the install-wide mail server (the
					// ConfigMail page, or the mail settings of a migrated old config), as
					// WebAppConfigMailPage shows it.
					ConfigMailServerInfo mailServer = webAppInfo.getMailServer();
					if (isValeurVide(mailServer.getSmtpHost())) {
						mailServer = appInfo.getMailServer();
					}
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.host</param-name>", "<param-value>",
							mailServer.getSmtpHost() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.port</param-name>", "<param-value>",
							mailServer.getSmtpPort() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.user</param-name>", "<param-value>",
							mailServer.getSmtpUser() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.password</param-name>", "<param-value>",
							mailServer.getSmtpPassword() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.from</param-name>", "<param-value>",
							mailServer.getSmtpFrom() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.isSSL</param-name>", "<param-value>",
							mailServer.isSmtpSSL() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.isLOTUS</param-name>", "<param-value>",
							mailServer.isSmtpLOTUS() + "</param-value>", false);
					replaceInFileSearchedTextWithEndLine(webXMLFile, "<param-name>smtp.composeMailURL</param-name>", "<param-value>",
							mailServer.getSmtpComposeMailURL() + "</param-value>", false);
					// add the LDAP role when one is set
					if (webAppInfo.getRoleLDAP() != null && webAppInfo.getRoleLDAP().trim().length() > 0) {
						// The first <role-name> after <auth-constraint> is replaced by the
						// acsusers role followed by the LDAP role. A matching security-role
						// element is inserted after the first </security-role>.
						replaceInFileSearchedTextWithEndLine(webXMLFile, "<auth-constraint>", "<role-name>", "acsusers</role-name>" + "<role-name>" + webAppInfo.getRoleLDAP()
								+ "</role-name>", false);
						replaceInFileSearchedTextWithNewText(webXMLFile, "</security-role>", "</security-role>" + "<security-role>" + "<role-name>" + webAppInfo.getRoleLDAP()
								+ "</role-name>" + "</security-role>", false);
					}

					monitor.worked(1);
					// update persistence.xml
					String persistenceFile = appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/WEB-INF/classes/META-INF/persistence.xml";
					logger.info("[doInstall] Config File " + persistenceFile);
					// Each property line is cut after its name attribute and given a new value
					// attribute. For example, name="javax.persistence.jdbc.url" value="old"/>
					// becomes name="javax.persistence.jdbc.url" value="jdbc:new" />.
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"javax.persistence.jdbc.driver\"", " value=\"" + webAppInfo.getDbInfo().getDriverClassname()
							+ "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"javax.persistence.jdbc.url\"", " value=\"" + webAppInfo.getDbInfo().getUrl() + "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"javax.persistence.jdbc.user\"", " value=\"" + webAppInfo.getDbInfo().getUser() + "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"javax.persistence.jdbc.password\"", " value=\"" + webAppInfo.getDbInfo().getPassword() + "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"eclipselink.target-database\"", " value=\""
							+ webAppInfo.getDbInfo().getEclipseLinkTargetDatabase() + "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"eclipselink.application-location\"", " value=\"" + webAppInfo.getConfigHome() + "\" />");
					replaceInFileSearchedTextWithEndLine(persistenceFile, "name=\"eclipselink.logging.file\"", " value=\"" + webAppInfo.getConfigHome() + "\\jpaLog.txt\" />");

					monitor.worked(1);
					// update context.xml
					String contextFile = appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/META-INF/context.xml";
					logger.info("[doInstall] Config File " + contextFile);
					// driverName, connectionName and connectionPassword are replaced only when the
					// packaged context.xml holds exactly these literal values, and other values
					// stay as they are. The URL uses the start/end form, so whatever value it
					// holds is replaced.
					replaceInFileSearchedTextWithNewText(contextFile, "driverName=\"com.mysql.jdbc.Driver\"", "driverName=\"" + webAppInfo.getDbInfo().getDriverClassname() + "\"",
							false);
					replaceInFileSearchedStartEndTextWithNewText(contextFile, "connectionURL=\"", "\"", "connectionURL=\"" + webAppInfo.getDbInfo().getUrl() + "\"", false);
					replaceInFileSearchedTextWithNewText(contextFile, "connectionName=\"acsadmin\"", "connectionName=\"" + webAppInfo.getDbInfo().getUser() + "\"", false);
					replaceInFileSearchedTextWithNewText(contextFile, "connectionPassword=\"acs\"", "connectionPassword=\"" + webAppInfo.getDbInfo().getPassword() + "\"", false);

					// update login.html
					String loginHTMLFile = appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/login.html";
					logger.info("[doInstall] Config File " + loginHTMLFile);
					// The new version goes into the appTitle3 span, and the next two calls blank
					// the username and password that the page's script prefills.
					replaceInFileSearchedTextWithEndLine(loginHTMLFile, null, "<span id=\"appTitle3\">", webAppInfo.getNewVersion() + "</span>", false);
					replaceInFileSearchedTextWithEndLine(loginHTMLFile, "document.forms[0].elements['j_username'].value=", "'';");
					replaceInFileSearchedTextWithEndLine(loginHTMLFile, "document.forms[0].elements['j_password'].value=", "'';");

					monitor.worked(1);
					// copy license file
					logger.info("[doInstall] " + Messages.getString("progress.copyINF"));
					String infFileName = "licence_" + moduleName + ".dat"; // module specific licence, falls back to licence.dat
					// When neither licence file is present, nothing is copied and the step passes
					// without error.
					if (!(new File(getCurrentDir(), infFileName)).exists()) {
						infFileName = "licence.dat";
					}
					if ((new File(getCurrentDir(), infFileName)).exists()) {
						copyFile(getCurrentDir() + "/" + infFileName, appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/WEB-INF/classes/licence.dat");
					}
					// copy module specific files over the deployed webapp
					if ((new File(getCurrentDir() + "/" + moduleName)).exists()) {
						// This runs after the text edits above, so a file placed in that folder
						// replaces the copy just edited.
						copyDirectory(getCurrentDir() + "/" + moduleName, appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName, true);
					}

					logger.info("[doInstall] " + Messages.getString("progress.configLog4j"));
					monitor.setTaskName(Messages.getString("progress.configLog4j"));
					// update log4j
					String log4jFile = appInfo.getJavaServer().getTomcatWebappsDirectory() + moduleName + "/WEB-INF/classes/log4j.properties";
					// Both package loggers are set to INFO, and the log files go to the config
					// home with backslashes turned into forward slashes.
					replaceInFileSearchedTextWithEndLine(log4jFile, "log4j.logger.com.jalreria=", "INFO");
					replaceInFileSearchedTextWithEndLine(log4jFile, "log4j.logger.com.dorvedex=", "INFO");
					replaceInFileSearchedTextWithEndLine(log4jFile, "log4j.appender.monAppender.File=", webAppInfo.getConfigHome().replace('\\', '/') + "/cxLog.txt");
					replaceInFileSearchedTextWithEndLine(log4jFile, "log4j.appender.monLiquibaseLogger.File=", webAppInfo.getConfigHome().replace('\\', '/') + "/liquibase.txt.txt");

				} else {
					// Adds the six units of an unchecked web app at once, so the progress total
					// still adds up.
					monitor.worked(6);
				}

			}
			monitor.worked(1);
			threadSleep(500);
			// tomcat configuration
			logger.info("[doInstall] " + Messages.getString("progress.configTomcat"));
			monitor.setTaskName(Messages.getString("progress.configTomcat"));

			// update server.xml
			updateServerXMLFile(appInfo);

			monitor.worked(1);
			threadSleep(500);

			logger.info("[doInstall] " + Messages.getString("progress.copyLib"));
			monitor.setTaskName(Messages.getString("progress.copyLib"));
			// Each shared jar is deleted first and then copied fresh, replacing any version
			// already in Tomcat's lib folder.
			for (String libFileName : libFiles) {
				monitor.setTaskName(Messages.getString("progress.copyLib") + " : " + libFileName);
				// deleting previous files
				deleteFile(appInfo.getJavaServer().getTomcatLibDirectory() + libFileName);
				// copying new files
				copyFile(getCurrentDir() + "/common/" + libFileName, appInfo.getJavaServer().getTomcatLibDirectory() + libFileName);
			}
			monitor.setTaskName(Messages.getString("progress.copyBin"));
			if ((new File(getCurrentDir() + "/bin")).exists()) {
				fileNames = new File(getCurrentDir() + "/bin").list();
				String jreDir = appInfo.getJavaServer().getJdkHome() + "/jre";
				for (int i = 0; i < fileNames.length; i++) {
					// Only .dll files from the installer's bin/ folder are copied, into the JDK's
					// jre/bin.
					if (fileNames[i].toLowerCase().endsWith(".dll")) {
						copyFile(getCurrentDir() + "/bin/" + fileNames[i], jreDir + "/bin/" + fileNames[i]);
					}
				}
			}

			threadSleep(500);
			logger.info("[doInstall] " + Messages.getString("message.installOK"));
			monitor.worked(1);
		} finally {
			// Runs after normal completion, an early cancel return or an exception, so the monitor
			// is always closed; exceptions still reach the caller.
			monitor.done();
		}
		logger.info("[doInstall] end");
	}

	/**
	 * Substring test on the lowercased os.name property.
	 */
	public static boolean isWindows() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMac() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("mac") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches an os.name containing nix or nux; for example, "Linux" gives true.
	 */
	public static boolean isUnixOrLinux() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks to see if a specific port is available.
	 * 
	 * @param port
	 *            the port to check for availability
	 */
	public static boolean isPortAvailable(int port) {
		logger.info("[isPortAvailable] Testing port " + port);
		Socket s = null;
		try {
			// Any IOException, not only a refused connection, is taken to mean the port is free.
			s = new Socket("localhost", port);
			// If the code makes it this far without an exception it means something is using the port and has responded.
			logger.info("[isPortAvailable] Port " + port + " is not available");
			return false;
		} catch (IOException e) {
			logger.info("[isPortAvailable] Port " + port + " is available");
			return true;
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					throw new RuntimeException("You should handle this error.", e);
				}
			}
		}
	}

	/**
	 * Reads a whole text file and appends the platform line separator after every line, the last
	 * one included. A null charset uses the platform default encoding. The reader is closed in
	 * every case, and errors propagate.
	 */
	public static String getFileContentAsString(String fileName, String charset) throws Exception {
		logger.info("[getFileContentAsString] " + fileName);
		BufferedReader br = null;
		StringBuilder sbFile = new StringBuilder();
		try {
			br = new BufferedReader((charset == null) ? new InputStreamReader(new FileInputStream(fileName)) : new InputStreamReader(new FileInputStream(fileName), charset));
			String line;
			while ((line = br.readLine()) != null) {
				sbFile.append(line);
				sbFile.append(InstallerUtils.newLine);
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return sbFile.toString();
	}

	/**
	 * Checks sun.arch.data.model first and then os.arch, and reports 64 bits when either contains
	 * "64"; for example, an os.arch of amd64 gives true.
	 */
	public static boolean is64Bits() {
		String result = System.getProperty("sun.arch.data.model");
		if (result.contains("64")) {
			return true;
		}
		result = System.getProperty("os.arch");
		if (result.contains("64")) {
			return true;
		}
		return false;
	}

	/**
	 * Standalone entry point that runs stopService.bat through cmd /c, relative to the process's
	 * working directory. It waits for the script to finish and prints any error.
	 */
	public static void main(String[] args) {
		System.out.println("start");
		try {
			Process process = Runtime.getRuntime().exec("cmd /c stopService.bat");
			process.waitFor();
		} catch (Exception e) {
			System.out.println("err " + e.getMessage());
		}
		System.out.println("end");
	}
}
