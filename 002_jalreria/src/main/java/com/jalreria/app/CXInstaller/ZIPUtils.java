package com.jalreria.app.CXInstaller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Zip (and jar, war) utilities of the installer
 *
 */
public class ZIPUtils {
	private static final Logger logger = Logger.getLogger(ZIPUtils.class);

	/**
	 * Does the zip hold a file of this name, in any folder?
	 * @param zipFileName zip file
	 * @param fileName file name, without folder (e.g. "AppServerInit.class")
	 * @return true if found; false if not, or if the zip can not be read
	 */
	public static boolean containsFile(String zipFileName, String fileName) {
		return containsFiles(zipFileName, Collections.singletonList(fileName));
	}

	/**
	 * Does the zip hold every file of these names, each in any folder?
	 * @param zipFileName zip file
	 * @param fileNames file names, without folder
	 * @return true if all found; false if not, or if the zip can not be read
	 */
	public static boolean containsFiles(String zipFileName, List<String> fileNames) {
		logger.info("[containsFiles] " + zipFileName);
		try (ZipFile zipFile = new ZipFile(zipFileName)) {
			Set<String> found = new HashSet<String>();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					// Zip entry names use '/'. With no '/', lastIndexOf gives -1 and the whole
					// name is kept: "a/b/AppServerInit.class" gives "AppServerInit.class".
					String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
					// A name found in several folders counts once.
					if (fileNames.contains(name)) {
						found.add(name);
					}
				}
			}
			// An empty list of names gives true for any readable zip.
			return found.containsAll(fileNames);
		} catch (IOException e) {
			// An unreadable or missing zip is logged and answered with false, never thrown.
			logger.error("[containsFiles] " + zipFileName + " : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Extract one entry of the zip into a folder, under its file name only
	 * @param zipFileName zip file
	 * @param entryName full name of the entry (e.g. "org/apache/catalina/util/ServerInfo.properties")
	 * @param destPath destination folder, ending with a separator
	 */
	public static void extractTo(String zipFileName, String entryName, String destPath) throws IOException {
		logger.info("[extractTo] " + entryName + " from " + zipFileName);
		try (ZipFile zipFile = new ZipFile(zipFileName)) {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null) {
				throw new FileNotFoundException(entryName + " not found in " + zipFileName);
			}
			// The entry's folders are dropped. The file is written straight into destPath,
			// replacing any file of that name.
			String name = entryName.substring(entryName.lastIndexOf('/') + 1);
			copy(zipFile.getInputStream(entry), new File(destPath, name));
		}
	}

	/**
	 * Extract the whole zip into a folder, keeping its folders
	 * @param zipFileName zip file
	 * @param destDir destination folder (created if needed)
	 */
	public void unZip(String zipFileName, String destDir) throws IOException {
		logger.info("[unZip] " + zipFileName + " to " + destDir);
		// The destination is made canonical, so each entry's resolved path can be compared with
		// it.
		String destRoot = new File(destDir).getCanonicalPath();
		// The separator is appended so that "/opt/app2/x" does not pass as being inside
		// "/opt/app".
		String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;
		try (ZipFile zipFile = new ZipFile(zipFileName)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File destFile = new File(destDir, entry.getName());
				String destCanonical = destFile.getCanonicalPath();
				// An entry that resolves outside the destination, such as "../x", stops the
				// extraction with an IOException. Entries already written are kept.
				if (!destCanonical.equals(destRoot) && !destCanonical.startsWith(destPrefix)) {
					throw new IOException("Entry " + entry.getName() + " is outside of " + destDir);
				}
				if (entry.isDirectory()) {
					destFile.mkdirs();
				} else {
					// The parent folders are created, since a zip need not list a folder entry
					// before its files.
					destFile.getParentFile().mkdirs();
					copy(zipFile.getInputStream(entry), destFile);
				}
			}
		}
	}

	private static void copy(InputStream in, File destFile) throws IOException {
		// Both streams close here, including the entry stream the caller passed in.
		try (InputStream is = in; OutputStream os = new FileOutputStream(destFile)) {
			byte[] buffer = new byte[8192];
			int len;
			// read gives -1 at the end and never 0 for a non-empty buffer, so the loop stops only
			// at the end of the entry.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		}
	}
}
