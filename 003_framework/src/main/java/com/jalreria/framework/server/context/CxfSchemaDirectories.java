package com.jalreria.framework.server.context;

import com.jalreria.framework.server.utils.CxfJavaUtils;

import java.io.File;

/**
 * Gestion des accès aux répertoires d'un schéma.
 *
 */
public class CxfSchemaDirectories {

	private static final String TMP_PREFIX_DEFAULT = "tmp-";


	/**
	 * Always ends with a separator, so child names can be appended directly.
	 */
	private StringBuilder rootDirectory;	// Store with "/" at the end.
	private static final String DOCUMENTS = "documents";
	private static final String CONFIG = "config";
	private static final String REPORTS = "reports";
	private static final String TEMP = "cxtemp";
	private static final String GALLERY = "cxgallery";

	/**
	 * Principal constructor with a default directory based on server config
	 */
	public CxfSchemaDirectories() {
		this(null);
	}

	/**
	 * Constructor with a default directory based on server config
	 */
	public CxfSchemaDirectories(String suffix) {
		// The home directory is read from CxfServerConfig when the object is built, so it must be
		// set by then. A null home gives a root of "/".
		setRootDirectory(CxfServerConfig.getInstance().getHomeDirectory(), suffix);
	}

	/** DOCUMENTS */
	public String getDocumentDirectory() {
		return getDirectory(DOCUMENTS);
	}

	/** CONFIG */
	public String getConfigDirectory() {
		return getDirectory(CONFIG);
	}

	/** REPORTS */
	public String getReportsDirectory() {
		return getDirectory(REPORTS);
	}

	/** ROOT */
	public String getRootDirectory() {
		return rootDirectory.toString();
	}

	/** GALLERY */
	public String getGalleryDirectory() {
		return getDocumentDirectory(GALLERY);
	}

	/** TEMP */
	public String getTempDirectory() {
		return getDocumentDirectory(TEMP);
	}

	/** DOCUMENTS/objectname: one folder for an object whatever the case it is named in */
	public String getDocumentDirectory(String objectName) {
		return getDirectory(getDocumentDirectory(), objectName.toLowerCase());
	}

	/** DOCUMENTS/objectName/xxx-XXXXX.ext*/
	public File getTempFileForObject(String objectName, String extension) throws Exception {
		return getTempFileInDir(getDocumentDirectory(objectName), TMP_PREFIX_DEFAULT, extension);
	}

	/** DOCUMENTS/temp/xxx-XXXXX.ext*/
	public File getTempFileInTempDir(String extension) throws Exception {
		return getTempFileInDir(getTempDirectory(), TMP_PREFIX_DEFAULT, extension);
	}

	/** [dir]/xxx-XXXXX.ext*/
	public File getTempFileInDir(String directory, String prefix, String extension) throws Exception {
		prefix = prefix == null ? TMP_PREFIX_DEFAULT : prefix;
		// Only a bare extension gets a dot: "pdf" gives ".pdf", while "tar.gz" is kept as it is. A
		// null extension throws.
		extension = extension.indexOf(".") == -1 ? "." + extension : extension;
		// The directory must already exist; the callers above ensure this by going through
		// getDirectory.
		return File.createTempFile(prefix, extension, new File(directory));
	}


	/** ROOT/dirName, created if missing, with "/" at the end */
	private String getDirectory(String dirName) {
		return getDirectory(getRootDirectory(), dirName);
	}

	/** parentDir/dirName, created if missing, with "/" at the end */
	private String getDirectory(String parentDir, String dirName) {
		StringBuilder result = new StringBuilder(parentDir);
		result.append(dirName);
		fixTrailingSlash(result);

		String stringResult = result.toString();
		// Every getter call checks the disk and creates missing folders; the result of mkdirs is
		// not checked.
		if (!new File(stringResult).exists()) {
			new File(stringResult).mkdirs();
		}
		return stringResult;
	}

	/** rootDir is the root for all the properties; with trailing "/" */
	private void setRootDirectory(String initHomeDirectory, String suffix) {
		rootDirectory = new StringBuilder(initHomeDirectory != null ? initHomeDirectory.trim() : "");
		fixTrailingSlash(rootDirectory);

		if (CxfJavaUtils.isValeurNonVide(suffix)) {
			rootDirectory.append(suffix.trim());
			fixTrailingSlash(rootDirectory);
		}
	}

	private void fixTrailingSlash(StringBuilder stringBuilder) {
		String tempHomeString = stringBuilder.toString();
		// Either separator counts, so a Windows home ending in "\" is left as it is.
		if (!tempHomeString.endsWith("/") && !tempHomeString.endsWith("\\")) {
 stringBuilder.append("/");
		}
	}


}
