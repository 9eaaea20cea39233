package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsReportDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.reporting.ReportsConfig;
import com.jalreria.framework.server.reporting.XMLReportDesc;
import com.jalreria.framework.server.reporting.XMLReportObject;
import com.jalreria.framework.server.reporting.XMLReportParameter;
import com.jalreria.framework.server.utils.CxfFileUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxsReportInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Objet 'metier' pour les rapports Jasper de l'application (CxsReport).
 * 
 */
public class CxsReportBusiness extends CxfBaseBusiness<CxsReportInfo> implements CxsReportDAO {

	/** Utilitaire de log4J pour cette classe. */
	protected static Logger logger = Logger.getLogger(CxsReportBusiness.class);

	public CxsReportBusiness(CxfBusinessContext context) {
		super(context, CxsReportInfo.class);
	}

	/**
	 * Retourne le fichier du répertoire donné, en vérifiant qu'il reste dans ce répertoire.
	 *
	 * @param directory Répertoire de base.
	 * @param fileName Nom du fichier relatif au répertoire.
	 * @return Le fichier.
	 * @throws CxfException Si le fichier est hors du répertoire.
	 */
	private static File fileInDirectory(String directory, String fileName) throws CxfException {
		// The path is built by plain concatenation, so the directory is expected to end with a
		// separator; the check below only accepts it if the canonical result stays under that
		// directory.
		File file = new File(directory + fileName);
		try {
			// An empty or null directory is checked against the working directory, since the
			// concatenation then resolves relative to it.
			String basePath = new File(directory == null || directory.length() == 0 ? "." : directory).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator is appended so that a sibling such as "reports2" does not pass as
			// being inside "reports" by prefix alone.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!filePath.startsWith(prefix)) {
				throw new CxfException("Invalid report file name '" + fileName + "'");
			}
		}
		catch (IOException e) {
			// Failing to resolve a canonical path is treated the same as escaping the directory.
			throw new CxfException("Invalid report file name '" + fileName + "'");
		}
		return file;
	}

	/**
	 * Traitement avant la création de l'objet.
	 *
	 * @param objInfo Objet à créer.
	 * @throws CxfException Si erreur.
	 */
	@Override
	protected void doBeforeCreate(CxsReportInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeCreate]");
		}
		String reportName = objInfo.getTitleKey();
		String reportFile = objInfo.getFileName();

		// Si c'est un fichier temporaire, il faut le déplacer dans le répertoire
		if (reportFile != null && reportFile.startsWith("tmp")) {
			// Cherche le nom du rapport
			String filenameNoExt = reportName;
			// Only the last dot is removed, so a title "a.b.c" gives the base name "a.b".
			if (reportName.indexOf('.') != -1) {
				filenameNoExt = reportName.substring(0, reportName.lastIndexOf('.'));
			}
			// Cherche l'extension du fichier
			String extension = reportFile.substring(reportFile.lastIndexOf('.'));
			// Cherche le fichier de destination
			String compteur = "";
			// Free-name search: with "Invoice" and ".jrxml" already present, tries
			// Invoice_1.jrxml, then Invoice_2.jrxml, and so on, until a name is unused.
			String searchFileName = getDirectories().getReportsDirectory() + filenameNoExt + compteur + extension;
			while (new File(searchFileName).exists()) {
				if (compteur.length() == 0) {
					compteur = "_1";
				}
				else {
					// The counter is kept as "_N", so the number is read back after the underscore
					// and incremented.
					compteur = "_" + String.valueOf(Integer.valueOf(compteur.substring(1)) + 1);
				}
				searchFileName = getDirectories().getReportsDirectory() + filenameNoExt + compteur + extension;
			}

			// Déplace le fichier
			File destFile = fileInDirectory(getDirectories().getReportsDirectory(), filenameNoExt + compteur + extension);
			File sourceFile = fileInDirectory(getDirectories().getDocumentDirectory("cxsReport"), reportFile);
			// Copy then delete rather than rename; if the copy throws, the temporary file is kept.
			CxfFileUtils.copyFile(sourceFile, destFile);
			sourceFile.delete();
			// The stored file name is relative to the reports directory, without the directory
			// itself.
			objInfo.setFileName(filenameNoExt + compteur + extension);

			// Remet le nom de l'objet
			objInfo.setTitleKey(reportName);
		}
	}

	/**
	 * Traitement avant la préparation de la mise à jour de l'objet.
	 *
	 * @param objInfo Objet à mettre à jour.
	 * @param changedFields Liste des champs modifiés.
	 * @throws CxfException Si erreur.
	 */
	@Override
	protected void doBeforePrepareForUpdate(CxsReportInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforePrepareForUpdate]");
		}

		// Cherche l'ancienne version à partir de la BD! Important, sinon c'est la version actuelle qui est retournée!
		CxsReportInfo oldReportInfo = findIgnoreCache(objInfo, false);

		// Lors de la mise à jour d'un rapport interne, le titre de l'objet est la clé et ne doit pas changer
		if (oldReportInfo != null && oldReportInfo.getInternal() == 1) {
			// For internal reports the title is the key, so any new title from the client is
			// overwritten with the stored one.
			objInfo.setTitleKey(oldReportInfo.getTitleKey());
		}
	}

	/**
	 * Traitement avant la mise à jour de l'objet.
	 *
	 * @param objInfo Objet à mettre à jour.
	 * @param changedFields Liste des champs modifiés.
	 * @throws CxfException Si erreur.
	 */
	@Override
	protected void doBeforeUpdate(CxsReportInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeUpdate]");
		}
		String reportName = objInfo.getTitleKey();
		String reportFile = objInfo.getFileName();

		// Si c'est un fichier temporaire, il faut le déplacer dans le répertoire
		if (reportFile != null && reportFile.startsWith("tmp")) {
			// Le fichier d'un rapport interne ne peut pas être remplacé
			if (objInfo.getInternal() == 1) {
				throw new CxfMessageKeyException("cxsReport.deleteInternal");
			}

			// Cherche le fichier dans la base de données pour supprimer le vieux rapport.
			CxsReportInfo oldInfo = findIgnoreCache(objInfo, true);
			if (oldInfo.getFileName() != null) {
				File file = fileInDirectory(getDirectories().getReportsDirectory(), oldInfo.getFileName());
				file.delete();
			}

			// Cherche le nom du rapport
			String filenameNoExt = reportName;
			if (reportName.indexOf('.') != -1) {
				filenameNoExt = reportName.substring(0, reportName.lastIndexOf('.'));
			}
			// Cherche l'extension du fichier
			String extension = reportFile.substring(reportFile.lastIndexOf('.'));
			// Cherche le fichier de destination
			String compteur = "";
			String searchFileName = getDirectories().getReportsDirectory() + filenameNoExt + compteur + extension;
			while (new File(searchFileName).exists()) {
				if (compteur.length() == 0) {
					compteur = "_1";
				}
				else {
					compteur = "_" + String.valueOf(Integer.valueOf(compteur.substring(1)) + 1);
				}
				searchFileName = getDirectories().getReportsDirectory() + filenameNoExt + compteur + extension;
			}

			// Déplace le fichier
			File destFile = fileInDirectory(getDirectories().getReportsDirectory(), filenameNoExt + compteur + extension);
			File sourceFile = fileInDirectory(getDirectories().getDocumentDirectory("cxsReport"), reportFile);
			CxfFileUtils.copyFile(sourceFile, destFile);
			sourceFile.delete();
			objInfo.setFileName(filenameNoExt + compteur + extension);

			// Si c'est un rapport jrxml, il faut supprimer le jasper compilé qui aura changé
			if (extension.endsWith("jrxml")) {
				File file = new File(getDirectories().getReportsDirectory() + objInfo.getFileName().replace(".jrxml", ".jasper"));
				file.delete();
			}

			// Remet le nom de l'objet
			objInfo.setTitleKey(reportName);
		}
	}

	/**
	 * Traitement avant la suppression de l'objet.
	 *
	 * @param objInfo Objet à supprimer.
	 * @throws CxfException Si erreur.
	 */
	@Override
	protected void doBeforeDelete(CxsReportInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeDelete]");
		}

		// Un rapport interne ne peut pas être supprimé
		if (objInfo.getInternal() == 1) {
			throw new CxfMessageKeyException("cxsReport.deleteInternal");
		}
	}

	/**
	 * Traitement après la suppression de l'objet.
	 *
	 * @param objInfo Objet supprimé.
	 * @throws CxfException Si erreur.
	 */
	@Override
	protected void doAfterDelete(CxsReportInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doAfterDelete]");
		}

		// Runs after the row is deleted; both the source and a possible compiled .jasper are
		// removed, and deleting a missing file is simply ignored by File.delete.
		File file = fileInDirectory(getDirectories().getReportsDirectory(), objInfo.getFileName());
		file.delete();
		file = fileInDirectory(getDirectories().getReportsDirectory(), objInfo.getFileName().replace(".jrxml", ".jasper"));
		file.delete();
	}

	/**
	 * Crée ou met à jour les entrées pour les rapports des objets gérés par défaut par l'application,
	 * à partir des fichiers de configuration xml des rapports.
	 *
	 * @throws CxfException Si erreur.
	 */
	public void verifyInternalReports() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[verifyInternalReports]");
		}
		// A null collection means no configured reports, so nothing is synchronized.
		Collection<String> objectsWithReports = getReportsConfig().getReports();
		if (objectsWithReports == null) {
			return;
		}

		try {
			beginTransaction();
			// Only these fields are written on update, so user-set flags such as temDefault and
			// visibleForUsers are kept on existing internal reports.
			List<String> changedFields = Arrays.asList(new String[] {"output", "titleKey", "parameters", "subreports"});

			for (String objectName : objectsWithReports) {
				XMLReportObject reports = getReportsConfig().getReports(objectName);

				for (XMLReportDesc reportDesc : reports.getReports()) {
					// An internal report is identified by the triple internal=1, objectName and
					// fileName; the title is not part of the key, so a changed title updates the
					// existing row.
					CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
					filter.equal("internal", Integer.valueOf(1));
					filter.and();
					filter.equal("objectName", objectName);
					filter.and();
					filter.equal("fileName", reportDesc.getFileName());
					CxsReportInfo reportInfo = getFirst(filter);
					// New internal reports start visible and not marked as default.
					if (reportInfo == null) {
						reportInfo = ReportsConfig.toCxsReportInfo(reportDesc);
						reportInfo.setObjectName(objectName);
						reportInfo.setInternal(1);
						reportInfo.setTemDefault(0);
						reportInfo.setVisibleForUsers(1);
						add(reportInfo);
					}
					else {
						reportInfo.setTitleKey(reportDesc.getKey());
						reportInfo.setOutput(reportDesc.getOutput());
						reportInfo.setParameters(ReportsConfig.getReportParametersAsJSON(reportDesc));
						reportInfo.setSubreports(ReportsConfig.getReportSubreportsAsJSON(reportDesc));

						update(reportInfo, changedFields);
					}
				}
			}
			// All objects are synchronized in one transaction; any failure rolls back every change
			// made in this pass.
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[verifyInternalReports] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Retourne le rapport qui avec le nom de fichier correspond et qui est en "html", null si aucun.
	 *
	 * @param filename Le nom du fichier principal.
	 * @return Le rapport.
	 * @throws CxfException Si erreur.
	 */
	public CxsReportInfo getHtmlReport(String filename) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getHtmlReport]");
		}
		// Remplace .jasper par .jrxml pour toujours avoir la même base
		if (filename.endsWith(".jasper")) {
			filename = filename.substring(0, filename.length() - ".jasper".length()).concat(".jrxml");
		}
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder("fileName", filename);
		filter.and();
		filter.equal("output", "html");
		return getFirst(filter);
	}

	/**
	 * Duplique le rapport dont le fichier correspond.
	 * <ul>
	 *  <li>"internal" est toujours faux.
	 *  <li>"visibleForUsers" est à vrai.
	 * </ul>
	 *
	 * @param oldFilename Ancien nom de fichier.
	 * @param newFilename Nouveau nom de fichier.
	 * @param newTitle Nouveau titre.
	 * @throws CxfException Si erreur.
	 */
	public void duplicateHtmlReport(String oldFilename, String newFilename, String newTitle) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[duplicateHtmlReport]");
		}
		try {
			beginTransaction();

			// L'ancien rapport peut ne pas exister
			CxsReportInfo htmlReport = getHtmlReport(oldFilename);
			if (htmlReport != null) {
				CxsReportInfo newReport = new CxsReportInfo();
				newReport.setObjectName(htmlReport.getObjectName());
				newReport.setFileName(newFilename);
				newReport.setTitleKey(newTitle);
				newReport.setOutput(htmlReport.getOutput());
				newReport.setParameters(htmlReport.getParameters());
				newReport.setSubreports(htmlReport.getSubreports());
				// A copy is always a user report, even when the source was internal, so it can
				// later be edited or deleted.
				newReport.setInternal(0);
				newReport.setTemDefault(0);
				newReport.setVisibleForUsers(1);
				add(newReport);
			}
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[duplicateHtmlReport] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Construit les paramètres d'un rapport avec les valeurs de l'objet.
	 *
	 * @param objectName Nom de l'objet (sert pour le message d'erreur).
	 * @param reportFileName Nom du rapport.
	 * @param objValues Objet contenant les valeurs à mettre dans les paramètres.
	 * @return Les valeurs des paramètres dans une map.
	 * @throws CxfException Si erreur.
	 */
	public Map<String, String> getReportParameters(String objectName, String reportFileName, Object objValues) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getReportParameters]");
		}
		// Only the file name is used to find the report; objectName only appears in the error
		// message.
		CxsReportInfo reportInfo = getFirst(new CxfCriteriaBuilder("fileName", reportFileName));

		if (reportInfo == null) {
			throw new CxfException("No report '" + reportFileName + "' for object " + objectName);
		}

		try {
			XMLReportDesc rep = ReportsConfig.toXMLReportDesc(reportInfo);
			Map<String, String> result = new HashMap<String, String>();

			if (rep.getParameters() != null) {
				for (XMLReportParameter param : rep.getParameters()) {
					// Parameters without a bean property are left out of the map, rather than
					// being given an empty value.
					if (param.getProperty() != null) {
						Object paramValue = CxfJavaUtils.getBeanProperty(objValues, param.getProperty());
						// A null property becomes an empty string, so every included parameter has
						// a non-null value.
						result.put(param.getName(), paramValue == null ? "" : String.valueOf(paramValue));
					}
				}
			}

			return result;
		}
		catch (Exception e) {
			logger.error("[getReportParameters] " + e.getMessage());
			throw convertToCxfException(e);
		}
	}

	/**
	 * Marque un rapport comme étant celui par défaut pour un certain objet (enlève l'indicateur par défaut aux autres rapports).
	 *
	 * @param objectName Nom de l'objet.
	 * @param reportId Identification du rapport par défaut.
	 * @throws CxfException Si erreur.
	 */
	@Override
	public void markAsDefault(String objectName, Integer reportId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[markAsDefault]");
		}
		try {
			beginTransaction();

			List<CxsReportInfo> reports = getList(new CxfCriteriaBuilder("objectName", objectName));
			for (CxsReportInfo reportInfo : reports) {
				// Compared by int value because Integer objects are compared by reference with ==;
				// a null reportId or id throws here and the transaction is rolled back.
				if (reportInfo.getId().intValue() == reportId.intValue()) {
					// Only rows whose flag actually changes are updated, which leaves exactly one
					// default among this object's reports when the id is found, and none
					// otherwise.
					if (reportInfo.getTemDefault() != 1) {
						reportInfo.setTemDefault(1);
						update(reportInfo, Arrays.asList(new String[] {"temDefault"}));
					}
				}
				else {
					if (reportInfo.getTemDefault() == 1) {
						reportInfo.setTemDefault(0);
						update(reportInfo, Arrays.asList(new String[] {"temDefault"}));
					}
				}
			}
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[markAsDefault] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
}
