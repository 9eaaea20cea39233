/*
 * Manages stored mail templates, each tied to an object type, and turns them into outgoing mail.
 * When the request context holds "req.mailType.for", that object name restricts the listed
 * templates, fills in new templates and is forced onto saved ones. Templates and free text are
 * rendered by the business of the target object, whose evaluator fills the placeholders for one
 * record. sendEmail loads the matching records, renders the mail for each, stores it as an alert
 * and passes it straight to the scheduler. An optional mail-type extension resolves "dyn" object
 * names and supplies extra actions and templates.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsMailTypeDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsMailType;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.restfulws.IMailActions;
import com.jalreria.framework.server.utils.CxfDateUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsMailTypeBusiness extends CxfBaseBusiness<CxsMailTypeInfo> implements CxsMailTypeDAO {

	protected static Logger logger = Logger.getLogger(CxsMailTypeBusiness.class);

	/**
	 * Action keys shared by getHTMLActions, which offers them, and getHTMLAction, which turns a
	 * chosen key into HTML.
	 */
	private static final String HTMLACTION_PARTICIPATE = "maParticipate";
	private static final String HTMLACTION_UNSUBSCRIBE = "maUnsubscribe";

	public CxsMailTypeBusiness(CxfBusinessContext context) {
		super(context, CxsMailTypeInfo.class);
	}

	@Override
	protected void doValidateFilter(CxfCriteriaBuilder criterias) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidateFilter]");
		}
		// Without the context value no criterion is added, so templates of every object type are
		// listed.
		if (this.getBusinessContext().get("req.mailType.for") != null) {
			criterias.addIndependent(CxfCriteriaInfo.createEqual("objectName", this.getBusinessContext().get("req.mailType.for")));
		}
	}

	@Override
	protected void doInitValues(CxsMailTypeInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doInitValues]");
		}

		if (this.getBusinessContext().get("req.mailType.for") != null) {
			newObj.setObjectName(this.getBusinessContext().get("req.mailType.for"));
		}
	}

	@Override
	protected void doValidate(Object objInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidate]");
		}
		// Overwrites whatever objectName the client sent, so a template cannot be saved under
		// another object type while the context value is set.
		if (this.getBusinessContext().get("req.mailType.for") != null) {
			// On s'assure que l'objectName soit le bon !
			CxsMailTypeInfo newObj = (CxsMailTypeInfo) objInfo;
			newObj.setObjectName(this.getBusinessContext().get("req.mailType.for"));
		}		
	}	
	
	@Override
	public String getMailPreview(Integer mailTypeId, Integer objectId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getMailPreview]");
		}
		try {

			// Each failure below is thrown inside the try, so it also goes through the catch and
			// convertToCxfException.
			CxsMailTypeInfo mailTypeInfo = findById(mailTypeId, true);
			if (mailTypeInfo == null) {
				throw new CxfException(getTraduct().getString("cxsMailType") + " " + getTraduct().getString("validationError.recordNotFound"));
			}

			// Object names starting with "dyn" go to the extension when one exists; all others
			// come from the cached business objects.
			CxfBaseBusiness<?> objectBusiness = this.getBusinessObject(mailTypeInfo.getObjectName());
			if (objectBusiness == null) {
				throw new CxfException("UNKNOWN MESSAGE TYPE !!!");
			}

			Object objectInfo = objectBusiness.findById(objectId, true);
			if (objectInfo == null) {
				throw new CxfException(getTraduct().getString("all.fieldRequired") + " : " + getTraduct().getString(mailTypeInfo.getObjectName() + ".titreListe"));
			}

			// Gives the object business a chance to prepare its state for this record before the
			// formulas are evaluated.
			if (objectBusiness instanceof IMailActions) {
				((IMailActions) objectBusiness).prepareMailPreview(objectId);
			}

			String content = objectBusiness.getEvaluator().evaluateFormula(objectInfo, null, mailTypeInfo.getMessage());
			String title = objectBusiness.getEvaluator().evaluateFormula(objectInfo, null, mailTypeInfo.getSubject());

			// Subject and body come back as one string joined by "@@@", so the caller must split
			// it to get both parts.
			return (title + "@@@" + content);
		} catch (Exception ex) {
			logger.error("[getMailPreview] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public Map<String, String> getHTMLActions(String objectName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getHTMLActions] for " + objectName);
		}

		CxfHashMap result = new CxfHashMap();

		// A null object name yields an empty map.
		if (objectName != null) {
			Object objectBusiness = this.getCachedBusinessObject(objectName);			
			// The participate and unsubscribe actions are offered only when the object's business
			// implements IMailActions.
			if (IMailActions.class.isAssignableFrom(objectBusiness.getClass())) {
				result.add(HTMLACTION_PARTICIPATE, getTraduct().getString("all.mailAction.participate"));
				result.add(HTMLACTION_UNSUBSCRIBE, getTraduct().getString("all.mailAction.unsubscribe"));
			}
			// The extension receives the same map and may add its own action keys to it.
			if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsMailType.class)) {
				CxfBusinessExtensionFactory.get(IBusinessExtensionCxsMailType.class).getHTMLActions(result, objectName, getBusinessContext());
			}
		}
		return result;
	}
	
	@Override
	public String getHTMLAction(String appUrl, String objectName, String action) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getHTMLAction] for " + objectName + " et " + action);
		}
		
		if (HTMLACTION_PARTICIPATE.equalsIgnoreCase(action)) {
			StringBuilder sbHTML = new StringBuilder();
			// The key, id and schema values are written as unresolved placeholders; the evaluator
			// fills them later for each record. For example, objectName "event" gives
			// key=${MD5:o=event,id=${P:id}}.
			sbHTML.append("<a href=\""); sbHTML.append(appUrl); sbHTML.append("/rest/mailaction/participate?");
			sbHTML.append("key=${MD5:o="); sbHTML.append(objectName); sbHTML.append(",id=${P:id}}");
			sbHTML.append("&amp;c="); sbHTML.append(getSchemaContext().getSchemaName());
			sbHTML.append("&amp;o="); sbHTML.append(objectName);
			sbHTML.append("&amp;r="); sbHTML.append("yes");
			sbHTML.append("\" target=\"_blank\">");
			sbHTML.append(getTraduct().getString("participate.yesLink"));
			sbHTML.append("</a>");
			sbHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			// The second link is the same as the first except that it carries r=no instead of
			// r=yes.
			sbHTML.append("<a href=\""); sbHTML.append(appUrl); sbHTML.append("/rest/mailaction/participate?");
			sbHTML.append("key=${MD5:o="); sbHTML.append(objectName); sbHTML.append(",id=${P:id}}");
			sbHTML.append("&amp;c="); sbHTML.append(getSchemaContext().getSchemaName());
			sbHTML.append("&amp;o="); sbHTML.append(objectName);
			sbHTML.append("&amp;r="); sbHTML.append("no");
			sbHTML.append("\" target=\"_blank\">");
			sbHTML.append(getTraduct().getString("participate.noLink"));
			sbHTML.append("</a>");
			return sbHTML.toString();
		}
		if (HTMLACTION_UNSUBSCRIBE.equalsIgnoreCase(action)) {
			StringBuilder sbHTML = new StringBuilder();
			sbHTML.append("<a href=\""); sbHTML.append(appUrl); sbHTML.append("/rest/mailaction/unregister?");
			sbHTML.append("key=${MD5:o="); sbHTML.append(objectName); sbHTML.append(",id=${P:id}}");
			sbHTML.append("&amp;c="); sbHTML.append(getSchemaContext().getSchemaName());
			sbHTML.append("\" target=\"_blank\">");
			sbHTML.append(getTraduct().getString("all.mailAction.unsubscribe"));
			sbHTML.append("</a>");
			return sbHTML.toString();
		}
		// Any other action key goes to the extension; without an extension the result is null.
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsMailType.class)) {
			return (CxfBusinessExtensionFactory.get(IBusinessExtensionCxsMailType.class)).getHTMLAction(appUrl, objectName, action, getBusinessContext());
		}
		
		return null;
	}

	public CxsMailTypeInfo getConfigMessage(String mailType) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getConfigMessage]");
		}

		// Both built-in titles follow the same pattern: reuse the stored template if one exists,
		// otherwise create and save a default. Later calls then read the stored copy, including
		// any edits made to it.
		if ("FREE LICENSE".equalsIgnoreCase(mailType)) {
			CxsMailTypeInfo mailTypeInfo = getFirst((new CxfCriteriaBuilder("objectName", "cxsApplicationLicense")).and().equal("title", "FREE LICENSE"));
			if (mailTypeInfo != null) {
				return mailTypeInfo;
			}

			mailTypeInfo = new CxsMailTypeInfo();
			mailTypeInfo.setObjectName("cxsApplicationLicense");
			mailTypeInfo.setTitle("FREE LICENSE");
			mailTypeInfo.setSubject(CxfSharedUtils.getApplicationName() + " - Free license");
			// ${P:licenseKey} and ${P:expiryDate...} are placeholders that the evaluator fills
			// from the license record.
			mailTypeInfo.setMessage("Dear User,<br><br>Thank you for your interest in our application.<br>Your free license here : ${P:licenseKey}<br>Expiry date is ${P:expiryDate?string(\"dd MMMMM yyyy\")}");
			add(mailTypeInfo);
			return mailTypeInfo;
		}
		if ("ACTIVATE NEW PROFIL".equalsIgnoreCase(mailType)) {
			CxsMailTypeInfo mailTypeInfo = getFirst((new CxfCriteriaBuilder("objectName", "cxsProfil")).and().equal("title", "ACTIVATE NEW PROFIL"));
			if (mailTypeInfo != null) {
				return mailTypeInfo;
			}

			mailTypeInfo = new CxsMailTypeInfo();
			mailTypeInfo.setObjectName("cxsProfil");
			mailTypeInfo.setTitle("ACTIVATE NEW PROFIL");
			mailTypeInfo.setSubject(CxfSharedUtils.getApplicationName() + " - Activate new user");
			mailTypeInfo.setMessage("Dear User,<br><br>Thank you for your interest in our application.<br>Please click on this link to activate your profil : ${0}.");
			add(mailTypeInfo);
			return mailTypeInfo;
		}
		// Mail types other than the two built-in titles come from the extension, or null when
		// there is none.
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsMailType.class)) {
			return (CxfBusinessExtensionFactory.get(IBusinessExtensionCxsMailType.class)).getConfigMessage(mailType, getBusinessContext());
		}
		
		return null;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test. A
	 * trailing separator is added so that base "/tmp/a" does not accept "/tmp/ab/x".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		if (baseDir == null) {
			return false;
		}
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private CxfBaseBusiness<?> getBusinessObject(String objectName) throws CxfException {
		if (objectName.startsWith("dyn") && CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsMailType.class)) {
			return (CxfBusinessExtensionFactory.get(IBusinessExtensionCxsMailType.class)).getBusinessObject(objectName, getBusinessContext());
		} else {
			return (CxfBaseBusiness<?>) getCachedBusinessObject(objectName);
		}
	}

	/**
	 * Envoi des emails à tous les objets correspondant au filtre passé en paramètre.
	 */
	@Override
	public String sendEmail(String objectName, List<CxfCriteriaInfo> sendEmailFilter, String mailSubject, String mailContent, Map<String, String> attachements) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[sendEmail]");
		}
		int nbEmailSent = 0;
		try {

			CxfBaseBusiness<?> businessObject = this.getBusinessObject(objectName);
			if (businessObject == null) {
				throw new CxfException("UNKNOWN OBJECT NAME !!! " + objectName);
			}

			List<String> attachedFileNames = new ArrayList<String>();
			// Each map key is the name of a file in the temp directory; its value is the name the
			// file should have once attached.
			if (attachements != null && attachements.size() > 0) {
				// The subfolder is named after the current minute, so two sends in the same minute
				// share one folder.
				String tempSousDirName = businessObject.getTraduct().getDate(new Date(), "yyyyMMddHHmm");
				File newTempSousDir = new File(businessObject.getDirectories().getTempDirectory(), tempSousDirName);
				newTempSousDir.mkdir();
				// This is the temp directory itself in absolute form, used below to bound the
				// source file names.
				File tempDir = newTempSousDir.getAbsoluteFile().getParentFile();
				
				for (String tempFileName : attachements.keySet()) {
					File newFileName = new File(newTempSousDir, attachements.get(tempFileName));
					File tempFile = new File(businessObject.getDirectories().getTempDirectory(), tempFileName);
					// A name that escapes its directory stops the whole send before any alert is
					// created.
					if (!isInsideDirectory(newTempSousDir, newFileName) || !isInsideDirectory(tempDir, tempFile)) {
						throw new CxfException("INVALID ATTACHMENT NAME !!! " + tempFileName);
					}
					// The file is moved into the subfolder, and its absolute path is what the
					// alerts record.
					tempFile.renameTo(newFileName);
					attachedFileNames.add(newFileName.getAbsolutePath());
				}
			}
			
			// Récupération du traitement des alertes utilisé pour l'envoi d'email
			CxsAlertBusiness alertBusiness = (CxsAlertBusiness)getCachedBusinessObject("cxsAlert");			
			// The start time is set one day back, so it is already past when the alert is
			// scheduled.
			Date startTimeYesterday = new Date(new Date().getTime() - CxfDateUtils.milisecondsOfADay);
			
			List<Object> objectList = (List<Object>) businessObject.getList(null, sendEmailFilter);
			for (Object objInfo : objectList) {

				String emailTo = businessObject.getEmail(objInfo);
				// Records without an email address are skipped and not counted.
				if (emailTo == null) {
					// Si pas d'email, on passe à l'objet suivant
					continue;
				}

				// Subject and body are evaluated separately for each record, so each mail carries
				// that record's values.
				String objMailSubject = businessObject.getEvaluator().evaluateFormula(objInfo, null, mailSubject);
				String objMailContent = businessObject.getEvaluator().evaluateFormula(objInfo, null, mailContent);
				
				CxsAlertInfo newAlertInfo = new CxsAlertInfo();
				newAlertInfo.setDestination(emailTo);
				newAlertInfo.setSubject(objMailSubject);
				newAlertInfo.setContent(objMailContent);
				newAlertInfo.setParentType(businessObject.getObjectName());
				// The primary key must be an Integer for this cast to succeed.
				newAlertInfo.setParentId((Integer)businessObject.getPK(objInfo));
				newAlertInfo.setParentTitle(String.valueOf(businessObject.doGetBeanProperty(objInfo, businessObject.getLongTitleProperty())));
				newAlertInfo.setTitle(getTraduct().getValueMap(0, "cxsAlert.actionType"));
				newAlertInfo.setType(0);
				newAlertInfo.setActionType(0);
				newAlertInfo.setSendByProfilId(getProfil().getProfilID());
				newAlertInfo.setSendByProfilName(getProfil().getCompleteName());
				newAlertInfo.setStatut(0);								
				// The attachment paths are joined with commas, and every alert of this send refers
				// to the same files.
				if (attachedFileNames.size() > 0) {
					newAlertInfo.setParams(CxfJavaUtils.logList(attachedFileNames, ","));
				}
				newAlertInfo.setStartTime(startTimeYesterday);
				
				// Enregistrer la demande d'envoi d'email
				alertBusiness.add(newAlertInfo);				
				// Et lancer immédiatement le traitement de l'alerte 
				getSchemaContext().getQuartz().scheduleJob(alertBusiness, newAlertInfo); 
				
				// The count includes only records for which an alert was stored and scheduled.
				nbEmailSent++;
			}

		} catch (Exception ex) {
			logger.error("[sendEmail] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		// The returned text is a translated message containing the number of emails sent.
		return getTraduct().getString("all.nbEmailSent", nbEmailSent);
	}
	
}
