/*
 * Serves contact and import-file requests for the client. Contacts are read from the local Outlook
 * application through COM automation, and Google contact and calendar reads are handed to
 * GoogleUtils. An uploaded import file is inspected to report its size and a few sample lines: the
 * name is resolved against the configured temp directory, isInsideDirectory checks that the result
 * stays inside it, and then zip entries are counted or delimited text is read. The Outlook and
 * file methods turn any failure into a CxfException, keeping an existing CxfException or else
 * carrying the cause's message.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.client.business.CxuImportServices;
import com.jalreria.framework.server.utils.GoogleUtils;
import com.jalreria.framework.shared.ImportContactConstants;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class CxuImportServicesImpl extends CxfBaseServletCommon implements CxuImportServices {

	/** logger */
	private static Logger logger = Logger.getLogger(CxuImportServicesImpl.class);

	/**
	 * Default constructor
	 */
	public CxuImportServicesImpl() {
		super();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.jalreria.framework.client.business.CxuImportServices#importFromOutlook()
	 */
	@Override
	public String importFromOutlook() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[importFromOutlook]");
		}

		try {
			// Le résultat à retourner
			StringBuffer results = new StringBuffer();

			// An instance of an Outlook contact folder
			final int olFolderContacts = 10;
			// Automation goes through the Outlook COM server on the machine running this code, so
			// JACOB and Outlook must be available there.
			ActiveXComponent ol = new ActiveXComponent("Outlook.Application");
			Dispatch olo = ol.getObject();
			Dispatch myNamespace = Dispatch.call(olo, "GetNamespace", new Object[] { "MAPI" }).toDispatch();
			// 10 is Outlook's folder type for the default Contacts folder, so the items read below
			// are the user's contacts.
			Dispatch myFolder = Dispatch.call(myNamespace, "GetDefaultFolder", new Object[] { new Integer(olFolderContacts) }).toDispatch();

			// Get Contact items
			Dispatch items = Dispatch.get(myFolder, "Items").toDispatch();
			int count = Dispatch.call(items, "Count").getInt();
			Dispatch item;

			// Liste des propriétés à gérer
			String[] getProperties = { ImportContactConstants.NOM, ImportContactConstants.PRENOM, ImportContactConstants.EMAIL1, ImportContactConstants.EMAIL2,
					ImportContactConstants.TEL_PRO, ImportContactConstants.TEL_PERSO, ImportContactConstants.PORTABLE_PRO, ImportContactConstants.PORTABLE_PERSO,
					ImportContactConstants.DATE_NAISSANCE, ImportContactConstants.JOB_TITLE, ImportContactConstants.COMPANY_NAME };

			// Loop through each Contact
			for (int i = 1; i <= count; i++) {
				// Outlook collections are 1-based, so i runs from 1 to count inclusive.
				item = Dispatch.call(items, "Item", new Object[] { new Integer(i) }).toDispatch();
				try {
					// Fullname is read before anything is appended, so entries that lack this
					// property throw here and the catch below skips them without writing a record.
					Dispatch.get(item, "Fullname").toString();
					for (String property : getProperties) {
						// Each property is written as name=value followed by "@@", and each
						// contact is closed by "@@@@". For example, a contact with two properties
						// A and B gives "A=x@@B=y@@@@@@".
						results.append(property);
						results.append("=");
						if (ImportContactConstants.DATE_NAISSANCE.equalsIgnoreCase(property)) {
							// The birthday is written as yyyyMMdd. A null date leaves the value
							// empty after "=", and a formatting error is swallowed so the contact
							// is still kept.
							Date birthday = Dispatch.get(item, property).toJavaDate();
							if (birthday != null) {
								try {
									results.append(new SimpleDateFormat("yyyyMMdd").format(birthday));
								} catch (Exception ex) {
								}
							}
						} else {
							results.append(Dispatch.get(item, property).toString());
						}
						results.append("@@");
					}
					results.append("@@@@");
				} catch (Exception exc) {
					logger.error(new StringBuilder("[importFromOutlook] ").append(exc.getMessage()).toString());
				}
			}

			return results.toString();
		} catch (Exception exc) {
			logger.error(new StringBuilder("[importFromOutlook] ").append(exc.getMessage()).toString());
			throw exc instanceof CxfException ? (CxfException) exc : new CxfException(exc.getCause() != null ? exc.getCause().getMessage() : exc.getMessage());
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.jalreria.framework.client.business.CxuImportServices#importFromGMail(java.lang.String, java.lang.String)
	 */
	@Override
	public String importFromGMail(String username, String password) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[importFromGMail]");
		}
		return GoogleUtils.importContacts(username, password);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.jalreria.framework.client.business.CxuImportServices#getGoogleCalendars(java.lang.String, java.lang.String)
	 */
	@Override
	public List<String> getGoogleCalendars(String username, String password) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getGoogleCalendars]");
		}
		return GoogleUtils.getCalendars(username, password);
	}

	@Override
	public String getImportFileInfoAndSampleData(String tempFileName, Integer sampleDataSize, CxsImportInfo importInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getImportFileInfoAndSampleData]");
		}
		// Ten sample lines are returned when the caller gives no size.
		if (sampleDataSize == null) {
			sampleDataSize = 10;
		}
		StringBuilder sampleData = new StringBuilder();
		int nbLines = 0, nbColumns = 0;
		ZipFile zipFile = null;
		try {
			// déterminer le nom complet et valide du fichier
			String filePath = tempFileName;
			String dirName = getDirectories().getTempDirectory();
			if (dirName != null && dirName.trim().length() > 0) {
				filePath = new StringBuilder(dirName).append(tempFileName).toString();
			}
			// Names that resolve outside the temp directory, such as "../x.csv", are rejected
			// before any file is opened.
			if (!isInsideDirectory(dirName, filePath)) {
				throw new CxfException(new StringBuilder("Invalid import file name '").append(tempFileName).append("'").toString());
			}

			// Si zipFile, lire sans y rentrer l'information
			if (filePath.endsWith(".zip")) {

				zipFile = new ZipFile(filePath);
				// For a zip only the entry count is reported, as "0,<entries>\n" with no sample
				// data. The archive is never extracted here.
				nbLines = zipFile.size();
				StringBuffer fileInfo = new StringBuffer();
				fileInfo.append(0);
				fileInfo.append(",");
				fileInfo.append(nbLines);
				fileInfo.append("\n");
				return fileInfo.toString();

			} else {

				String separator = importInfo == null ? "," : importInfo.getSeparator();
				// an empty separator is the import's own default, as CxfBaseBusiness.importFile reads it
				if (separator == null || separator.length() == 0) separator = ";";
				// With no import info, the separator is a comma and the first line is a header.
				// Otherwise the header is skipped only when the flag equals 1, and the flag must
				// be non-null.
				boolean ignoreFirstLine = importInfo == null ? true : (importInfo.getIgnoreFirstLine().intValue() == 1);
				String fileEncoding = CxuDownloadServlet.guessFileEncoding(filePath);
				FileInputStream fis = new FileInputStream(filePath);
				BufferedReader scanner = new BufferedReader(new InputStreamReader(fis, fileEncoding));
				try {
					String line = null;
					while ((line = scanner.readLine()) != null) {
						// Blank lines are counted in nbLines but are never sampled.
						if (line.trim().length() > 0) {
							// Check for open " from end of line (ie.: comment fields) : "...
							String[] values = line.split(Pattern.quote(separator));
							String lastValue = values.length > 0 ? values[values.length - 1].trim() : "";
							// A last field that opens a quote without closing it continues onto
							// the following lines. Example with ";": `a;"hel` then `lo";b` becomes
							// `a;hello;b`. The opening quote is dropped, lines are joined with no
							// newline, and only the first quote on the closing line is removed.
							if (lastValue.startsWith("\"") && !lastValue.endsWith("\"")) {
								// Concatenate open string with next lines until the closing quote
								line = new StringBuilder(line.substring(0, line.length() - lastValue.length())).append(lastValue.substring(1)).toString();
								boolean found = false;
								String newLine = null;
								// Lines consumed here are not counted in nbLines, so a multi-line
								// record counts as one. With no closing quote, the rest of the
								// file joins this record.
								while (!found && (newLine = scanner.readLine()) != null) {
									int pos = newLine.indexOf("\"");
									if (pos != -1) {
										line = new StringBuilder(line).append(newLine.substring(0, pos)).append(newLine.substring(pos + 1)).toString();
										found = true;
									} else {
										line = new StringBuilder(line).append(newLine).toString();
									}
								}
							}

							if (nbLines == 0) {
								// The column count comes from the first counted line, whether or
								// not it is a header.
								nbColumns = line.split(Pattern.quote(separator)).length;
								// A kept header uses one sample slot, so a size of 10 gives the
								// header plus nine data lines.
								if (!ignoreFirstLine) {
									// Process first line
									sampleData.append(line);
									sampleData.append("\n");
									sampleDataSize--;
								}
							} else if (sampleDataSize > 0) {
								sampleData.append(line);
								sampleData.append("\n");
								sampleDataSize--;
							}
						}
						nbLines++;
					}
				} catch (Exception exc) {
					// En cas d'erreur, fermer les fichiers.
					scanner.close();
					fis.close();
					throw exc;
				}
				scanner.close();
				fis.close();
				StringBuffer fileInfo = new StringBuffer();
				fileInfo.append(nbColumns);
				fileInfo.append(",");
				// Example: a header plus three data rows with ignoreFirstLine gives 4 - 1 = 3. The
				// result is "<columns>,<rows>\n" followed by the sample lines.
				fileInfo.append(nbLines - (ignoreFirstLine ? 1 : 0));
				fileInfo.append("\n");
				sampleData.insert(0, fileInfo.toString());
				return sampleData.toString();
			}

		} catch (Exception exc) {
			logger.error(new StringBuilder("[getImportFileInfoAndSampleData] ").append(exc.getMessage()).toString());
			throw exc instanceof CxfException ? (CxfException) exc : new CxfException(exc.getCause() != null ? exc.getCause().getMessage() : exc.getMessage());
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Indique si le fichier se trouve dans le répertoire donné (ou le répertoire courant si aucun répertoire n'est défini).
	 */
	private static boolean isInsideDirectory(String dirName, String filePath) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so real locations are
		// compared.
		String basePath = new File(dirName != null && dirName.trim().length() > 0 ? dirName : ".").getCanonicalPath();
		String targetPath = new File(filePath).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/tmp/import2/f.csv" from matching the
		// base "/tmp/import". The base directory itself never matches.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(basePrefix);
	}

}
