/*
 * Manages user profile records on top of the generic lifecycle from CxfBaseBusiness, whose hooks
 * (init, duplicate, validate, filter, before/after create, update and delete) this class fills in.
 * In SAAS mode those hooks post each profile creation, logon rename and deletion to the remote
 * license server, and an update is rejected when license record limits are exceeded. getRights
 * merges the access strings of a profile's roles and then reconciles object rights with authorised
 * menus through a CxfRightsTree. getRestrictions and getUpdateGroupRights combine universe filters
 * and update-group conditions. Writing methods wrap their work in
 * beginTransaction/commitTransaction and roll back on failure, and sibling business objects are
 * fetched by name through getCachedBusinessObject.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsProfilDAO;
import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsProfil;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfRightsTree;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.restfulws.WSBase;
import com.jalreria.framework.server.smtp.CxfMailSender;
import com.jalreria.framework.server.smtp.MailMessage;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCountHashMap;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedCxsApplicationLicense;
import com.jalreria.framework.shared.CxfSharedCxsProfil;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.shared.info.CxsMD5Info;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsProfilUpdateGroupInfo;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Query;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

/**
 * Business object for CxsProfilInfo that also serves as its DAO. The protected do* methods are
 * callbacks run by the base class around its own add/update/remove and search logic, so they run
 * inside whatever transaction the caller opened.
 */
public class CxsProfilBusiness extends CxfBaseBusiness<CxsProfilInfo> implements CxsProfilDAO {

	/**
	 * Form field names posted to the license server by the SAAS hooks. The server receives the
	 * security code, the license id, the current logon and, for a rename, the previous logon under
	 * these keys.
	 */
	public static final String PARAM_SECURITY_CODE = "securityCode";
	public static final String PARAM_LICENSE_ID = "licenseID";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_USERNAME_OLD = "usernameOld";

	protected static Logger logger = Logger.getLogger(CxsProfilBusiness.class);

	public CxsProfilBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsProfilInfo.class);
	}

	/**
	 * Prefills a new profile. The user link is cleared so that doValidate forces a choice. The
	 * language comes from the connected user, and the date format and timezone are copied from the
	 * profile currently in session.
	 */
	@Override
	protected void doInitValues(CxsProfilInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doInitValues]");
		}
		newObj.setUserId(null);
		CxsLangueBusiness langueBusiness = (CxsLangueBusiness) getCachedBusinessObject("cxsLangue");
		newObj.setCxsLangue(langueBusiness.getConnectedUserLangue());
		// par defaut, on reprend le format de date du profil saisi
		newObj.setOptionDateFormat(getProfil().getDateTimeFormatter());
		newObj.setOptionTimezone(getProfil().getDateTimeTimeZone());
		// si profil FR, on garde FR
		if (newObj.getCxsLangue() != null && newObj.getCxsLangue().getAbreviation().equalsIgnoreCase("fr")) {
			newObj.setOptionTimezone("Europe/Paris");
		}
		// Runs after every option field above is set, so it works on the final values rather than
		// on the defaults.
		CxfSharedCxsProfil.implode(newObj);
	}

	/**
	 * Copies links from the source profile when one is given. Roles are added as the same role
	 * objects. Universe and update-group links are rebuilt as fresh link objects pointing at the
	 * same universe or group, so the copy never shares a link instance with the source.
	 */
	@Override
	protected void doDuplicateValues(CxsProfilInfo fromObj, CxsProfilInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doDuplicateValues]");
		}
		if (fromObj != null) {
			for (CxsRoleInfo role : fromObj.getRoles()) {
				newObj.addRole(role);
			}
			for (CxsProfilUniversInfo fromUniversInfo : fromObj.getUnivers()) {
				CxsProfilUniversInfo newUniversInfo = new CxsProfilUniversInfo();
				newUniversInfo.setUnivers(fromUniversInfo.getUnivers());
				newObj.addProfilUnivers(newUniversInfo);
			}
			for (CxsProfilUpdateGroupInfo fromUpdateGroupInfo : fromObj.getUpdateGroups()) {
				CxsProfilUpdateGroupInfo newUpdateGroupInfo = new CxsProfilUpdateGroupInfo();
				newUpdateGroupInfo.setUpdateGroup(fromUpdateGroupInfo.getUpdateGroup());
				newObj.addProfilUpdateGroup(newUpdateGroupInfo);
			}
		}
	}

	/**
	 * The only rule checked is that a user is attached. The error is reported under the field key
	 * "userName" even though it is the userId value that is tested.
	 */
	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidate]");
		}
		CxsProfilInfo objInfo = (CxsProfilInfo) parObjInfo;
		if (objInfo.getUserId() == null) {
			addErrorRequiredField("userName", errors);
		}
	}

	/**
	 * Rewrites pseudo-criteria coming from the search screen into real conditions before the query
	 * is built. Role, universe and update-group searches become EXISTS subqueries on the matching
	 * collection, with the criterion's SQL value inlined as the id. isAdmin and isPortail become
	 * an equal or not-equal test on the type field.
	 */
	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidateFilter]");
		}
		// XXX : objet principal de la recherche
		for (CxfCriteriaInfo critInfo : filter.get()) {
			// For example, a rechParRole criterion with value 7 becomes EXISTS(Select r from
			// XXX.roles r where r.id=7). Criteria with any other field name are left untouched.
			if ("rechParRole".equals(critInfo.getFieldName())) {
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select r from XXX.roles r");
				sbJPQL.append(" where r.id=");
				sbJPQL.append(critInfo.getSQLValue());
				critInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			} else if ("rechParUnivers".equals(critInfo.getFieldName())) {
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select pu from XXX.univers pu");
				sbJPQL.append(" where pu.univers.id=");
				sbJPQL.append(critInfo.getSQLValue());
				critInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			} else if ("rechParUpdateGroupe".equals(critInfo.getFieldName())) {
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select pug from XXX.updateGroups pug");
				sbJPQL.append(" where pug.updateGroup.id=");
				sbJPQL.append(critInfo.getSQLValue());
				critInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			} else if ("isAdmin".equals(critInfo.getFieldName())) {
				// Only the exact value "1" selects profiles of type 10. Any other value, including
				// an empty or missing one, selects every profile whose type differs from 10.
				if ("1".equals(critInfo.getSQLValue())) {
					critInfo.initFrom(CxfCriteriaInfo.createEqual("type", Integer.valueOf(10)));
				} else {
					critInfo.initFrom(CxfCriteriaInfo.createNotEqual("type", Integer.valueOf(10)));
				}
			} else if ("isPortail".equals(critInfo.getFieldName())) {
				// Same rule as isAdmin, but on type 25. This is the value that doAfterUpdate and
				// getStatistiques use to count portal profiles separately.
				if ("1".equals(critInfo.getSQLValue())) {
					critInfo.initFrom(CxfCriteriaInfo.createEqual("type", Integer.valueOf(25)));
				} else {
					critInfo.initFrom(CxfCriteriaInfo.createNotEqual("type", Integer.valueOf(25)));
				}
			}
		}
	}

	/**
	 * Removes the deleted profile's stored preferences through the preference business object, so
	 * that none stay behind without their owner.
	 */
	@Override
	protected void doAfterDelete(CxsProfilInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doAfterDelete]");
		}
		CxsProfilPreferenceBusiness preferenceBusiness = (CxsProfilPreferenceBusiness) getCachedBusinessObject("cxsProfilPreference");
		preferenceBusiness.deletePrefsProfil(objInfo);
	}

	/**
	 * In SAAS mode, registers the new logon on the license server under the current schema's
	 * license id. A fresh Jersey client is created for each call. The response goes to
	 * treatStandardExceptionStatuses, which decides from its status whether the create fails.
	 */
	@Override
	protected void doAfterCreate(CxsProfilInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doAfterCreate]");
		}
		if (CxfServerConfig.getInstance().isSAAS()) {
			Client cxsLicense = Client.create(new DefaultClientConfig());
			WebResource service = cxsLicense.resource(CxfServerConfig.getInstance().getURLServerLicense() + "/rest/modeSaas/addSaasUserToLicense");
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			// The security code is the current date, formatted as dd-MM-yyyy, passed through
			// CxsApplicationLicenseBusiness.encryptValue, so its value changes from one day to the
			// next.
			formData.add(PARAM_SECURITY_CODE, CxsApplicationLicenseBusiness.encryptValue(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
			formData.add(PARAM_USERNAME, objInfo.getLogonID());
			formData.add(PARAM_LICENSE_ID, String.valueOf(getSchemaContext().getApplicationLicenseInfo().getId()));
			ClientResponse r = service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
			WSBase.treatStandardExceptionStatuses(logger, r);
		}
	}

	/**
	 * In SAAS mode, a change of logonID is mirrored to the license server as a rename. The call is
	 * made only when the changed-field list names logonID and the stored value differs from the
	 * new one ignoring case.
	 */
	@Override
	protected void doBeforeUpdate(CxsProfilInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeUpdate]");
		}
		if (CxfServerConfig.getInstance().isSAAS()) {
			if (changedFields.contains("logonID")) {
				// The old logon is read with findIgnoreCache because objInfo already carries the
				// new value. A cached copy could be the same modified instance, which would hide
				// the rename.
				CxsProfilInfo oldInfo = findIgnoreCache(objInfo, false);
				if (oldInfo != null && oldInfo.getLogonID() != null) {
					if (!oldInfo.getLogonID().equalsIgnoreCase(objInfo.getLogonID())) {
						Client cxsLicense = Client.create(new DefaultClientConfig());
						WebResource service = cxsLicense.resource(CxfServerConfig.getInstance().getURLServerLicense() + "/rest/modeSaas/renameSaasUserToLicense");
						MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
						formData.add(PARAM_SECURITY_CODE, CxsApplicationLicenseBusiness.encryptValue(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
						formData.add(PARAM_USERNAME_OLD, oldInfo.getLogonID());
						formData.add(PARAM_USERNAME, objInfo.getLogonID());
						formData.add(PARAM_LICENSE_ID, String.valueOf(getSchemaContext().getApplicationLicenseInfo().getId()));
						ClientResponse r = service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
						WSBase.treatStandardExceptionStatuses(logger, r);
					}
				}
			}
		}
	}

	/**
	 * Checks the license's per-object record limit after the update has been applied, throwing
	 * when a limit is exceeded. Nothing is checked when there is no license or the license sets no
	 * limit for this object name.
	 */
	@Override
	protected void doAfterUpdate(CxsProfilInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doAfterUpdate]");
		}
		// validation des restrictions maxRecords de la license
		if (getBusinessContext().getApplicationLicenseInfo() != null && getBusinessContext().getApplicationLicenseInfo().getMaxRecords().containsKey(objectName)) {
			Integer maxRecords = getBusinessContext().getApplicationLicenseInfo().getMaxRecords().get(objectName);
			// on doit le controler
			int nbRecords = countNoRestrictions(null);
			if (nbRecords > maxRecords) {
				// si on n'a pas de maxDemandeurs, on controle le maxProfils
				if (!getBusinessContext().getApplicationLicenseInfo().getMaxRecords().containsKey("cxsProfilPortail")) {
					throw new CxfException(getTraduct().getString("all.maxProfilsReached", "" + maxRecords));
				} else {
					// on doit controler si le nb de profils normaux depasse
					// maxProfils
					Integer nbProfils = countNoRestrictions("obj.type<>25");
					if (nbProfils > maxRecords) {
						throw new CxfException(getTraduct().getString("all.maxProfilsReached", "" + maxRecords));
					}
					Integer maxDemandeurs = getBusinessContext().getApplicationLicenseInfo().getMaxRecords().get("cxsProfilPortail");
					Integer nbDemandeurs = countNoRestrictions("obj.type=25");
					if (nbDemandeurs > maxDemandeurs) {
						throw new CxfException(getTraduct().getString("all.maxProfilsDemandeurReached", "" + maxDemandeurs));
					}
				}
			}
		}
	}

	/**
	 * In SAAS mode, removes the logon from the license server before the row is deleted. This
	 * builds the same form as doAfterCreate without the old-logon field.
	 */
	@Override
	protected void doBeforeDelete(CxsProfilInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeDelete]");
		}
		// --- retrait de l'utilisateur de la license en mode SAAS ---
		if (CxfServerConfig.getInstance().isSAAS()) {
			Client cxsLicense = Client.create(new DefaultClientConfig());
			WebResource service = cxsLicense.resource(CxfServerConfig.getInstance().getURLServerLicense() + "/rest/modeSaas/removeSaasUserFromLicense");
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(PARAM_SECURITY_CODE, CxsApplicationLicenseBusiness.encryptValue(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
			formData.add(PARAM_USERNAME, objInfo.getLogonID());
			formData.add(PARAM_LICENSE_ID, String.valueOf(getSchemaContext().getApplicationLicenseInfo().getId()));
			ClientResponse r = service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
			WSBase.treatStandardExceptionStatuses(logger, r);
		}
	}

	/**
	 * Returns the first profile whose logonID matches exactly through getFirst, or whatever
	 * getFirst yields when none matches.
	 */
	@Override
	public CxsProfilInfo findByLogonId(String logonID) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[findByLogonId]");
		}
		return getFirst(new CxfCriteriaInfo("logonID", logonID));
	}

	/**
	 * Stores the encrypted form of the password and resets the password strategy status in the
	 * same transaction. A failure in either step rolls back both.
	 */
	@Override
	public void savePassword(Integer id, String password) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[savePassword]");
		}
		try {
			beginTransaction();
			CxsProfilInfo leProfil = findById(id, false);
			leProfil.setPassword(CxfJavaUtils.encrypt(password));
			getEM().persist(leProfil);
			CxsProfilPreferenceBusiness preferenceBusiness = (CxsProfilPreferenceBusiness) getCachedBusinessObject("cxsProfilPreference");
			preferenceBusiness.initPasswordStrategyStatus();
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[savePassword] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Sets the stored password to null in its own transaction. Unlike savePassword, this leaves
	 * the password strategy status untouched.
	 */
	@Override
	public void clearPassword(Integer id) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[clearPassword]");
		}
		try {
			beginTransaction();
			CxsProfilInfo leProfil = findById(id, false);
			leProfil.setPassword(null);
			getEM().persist(leProfil);
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[clearPassword] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Changes a password only when the old one matches. An unknown id gives an all.canNotFound
	 * error. Every exception thrown inside the try, including the validation one, rolls back and
	 * is passed through convertToCxfException.
	 */
	public void newPassword(Integer id, String oldPassword, String newPassword) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[newPassword]");
		}
		try {
			beginTransaction();
			CxsProfilInfo leProfil = findById(id, false);
			if (leProfil == null) {
				throw new CxfException(getTraduct().getString("all.canNotFound", getTraduct().getString("cxsProfil")));
			} else {
				// The stored value is compared with the encryption of the typed old password,
				// ignoring case. A mismatch is reported as a field error on oldPassword rather
				// than as a general error.
				if (!leProfil.getPassword().equalsIgnoreCase(CxfJavaUtils.encrypt(oldPassword))) {
					Map<String, String> errors = new HashMap<String, String>();
					errors.put("oldPassword", getTraduct().getString("changePassword.wrongPassword"));
					throw CxfValidationException.createException(errors);
				}
				leProfil.setPassword(CxfJavaUtils.encrypt(newPassword));
				getEM().persist(leProfil);
				CxsProfilPreferenceBusiness preferenceBusiness = (CxsProfilPreferenceBusiness) getCachedBusinessObject("cxsProfilPreference");
				preferenceBusiness.initPasswordStrategyStatus();
				commitTransaction();
			}
		} catch (Exception ex) {
			logger.error("[newPassword] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Builds a function-name to access-value map from all roles of the profile. How values from
	 * several roles are combined depends on the name's prefix: o., f., s. or anything else. The
	 * result then goes through fusionWithRightsTree. A missing profile yields a map built only
	 * from that fusion step.
	 */
	@Override
	public Map<String, String> getRights(Integer profilId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getRights]");
		}
		Map<String, String> result = new HashMap<String, String>();
		try {

			CxsProfilInfo profil = findById(profilId, false);
			if (profil != null) {
				for (CxsRoleInfo role : profil.getRoles()) {
					for (CxsRoleFonctionInfo fonction : role.getRoleFonctions()) {
						if (fonction.getNom().startsWith("o.")) {
							if (result.get(fonction.getNom()) == null) {
								result.put(fonction.getNom(), fonction.getAccess());
							} else {
								String lastAccess = result.get(fonction.getNom());
								StringBuffer newAccess = new StringBuffer();
								// Object rights are four-character strings in which X means no
								// right. Per position, the first non-X value wins. For example, an
								// existing "CXXV" merged with "XUDX" gives C, U, D, V, so "CUDV".
								// An existing "CU" merged with "XXXV" gives "CUXV", because
								// missing positions count as X.
								for (int i = 0; i < 4; i++) {
									// si lastAccess a un droit sur i
									if (lastAccess.length() > i && lastAccess.charAt(i) != 'X') {
										// on reprend ce droit
										newAccess.append(lastAccess.charAt(i));
									} else {
										// sinon, on regarde s'il y a un droit
										// dans function
										if (fonction.getAccess().length() > i && fonction.getAccess().charAt(i) != 'X') {
											newAccess.append(fonction.getAccess().charAt(i));
										} else {
											// sinon, pas de droit
											newAccess.append('X');
										}
									}
								}
								// The merged string always has exactly four characters, whatever
								// the lengths of the inputs.
								result.put(fonction.getNom(), newAccess.toString());
							}
						} else if (fonction.getNom().startsWith("f.")) {
							// For f. functions, the first role's value is kept, unless that value
							// is "H", in which case a later role's value replaces it.
							if (result.get(fonction.getNom()) == null || "H".equals(result.get(fonction.getNom()))) {
								result.put(fonction.getNom(), fonction.getAccess());
							}
						} else if (fonction.getNom().startsWith("s.")) {
							// For s. settings, identical values across roles stay as they are. As
							// soon as two roles disagree, the value is taken from
							// CxfRoleConfigurations for that name, whatever the roles said.
							if (result.get(fonction.getNom()) == null) {
								result.put(fonction.getNom(), fonction.getAccess());
							} else {
								// Si differentes valeurs associees a s.xxx, on
								// les recupere dans la configuration des roles
								if (!result.get(fonction.getNom()).equals(fonction.getAccess())) {
									result.put(fonction.getNom(), CxfRoleConfigurations.getConfigValue(fonction.getNom()));
								}
							}
						} else {
							// Any other function name is recorded as "1" the first time it is
							// seen, whatever its access string.
							if (!result.containsKey(fonction.getNom())) {
								result.put(fonction.getNom(), "1");
							}
						}
					}
				}
			}

			fusionWithRightsTree(result);

		} catch (Exception ex) {
			logger.error("[getRights] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}

	/**
	 * Rewrites the o. object rights of a rights map so that they agree with what the granted menus
	 * open. A tree of object rights is built from each m. or n. entry equal to "1", from external
	 * menu rights, from a fixed list of framework objects, from custom tables and from external
	 * actions. Each profile o. entry is then kept only when its object is in that tree. The tree's
	 * output finally overwrites the matching keys in the map.
	 */
	public void fusionWithRightsTree(Map<String, String> result) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[fusionWithRightsTree]");
		}

		// The o. entries are copied aside so that the final loop can remove keys from result while
		// iterating over this separate map.
		Map<String, String> resultObj = new HashMap<String, String>();
		Map<String, String> externalMenusRights = null;
		// The optional extension supplies a map from function name to a single object action for
		// menus it declares itself.
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsProfil.class)) {
			externalMenusRights = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsProfil.class).getExternalMenusRights(getBusinessContext());
		}
		// droits sur les objets deduits des menus autorises
		CxfRightsTree objRightsTree = new CxfRightsTree();
		CxsCustomMenuBusiness cxsCustomMenuBusiness = (CxsCustomMenuBusiness) getCachedBusinessObject("cxsCustomMenu");
		DatabaseConfig databaseConfig = getSessionContext().getSchemaContext().getDatabaseConfig();
		for (String fonction : result.keySet()) {
			if (fonction.startsWith("o.")) {
				resultObj.put(fonction, result.get(fonction));
			} else if ((fonction.startsWith("m.") || fonction.startsWith("n.")) && "1".equals(result.get(fonction))) {
				// 'n' pour les menus externes
				// pour un menu, on recherche les objets associes dans la fonctionnalite 'cxsCustomMenu'
				CxsCustomMenuInfo customMenuInfo = cxsCustomMenuBusiness.findByMenuId(fonction);
				// A menu's rights field is a comma-separated list of object actions. When it is
				// null, the menu's action alone is used.
				if (customMenuInfo != null) {
					String rights = customMenuInfo.getRights();
					String action = customMenuInfo.getAction() == null ? "" : customMenuInfo.getAction();
					// si rights absent, on prend action comme entree unique
					String[] rightsArray = rights == null ? new String[] { action } : rights.split(",");
					for (String objName : rightsArray) {
						String rightsValue = "";
						// The suffix sets the granted rights: .create gives CUXV, .update gives
						// XUXV, and .search or no suffix gives XXXV. For example,
						// "cxsReport.create,cxsRegle" grants CUXV on cxsReport and XXXV on
						// cxsRegle.
						if (objName.endsWith(".create")) {
							objName = objName.substring(0, objName.indexOf(".create"));
							rightsValue = "CUXV";
						} else if (objName.endsWith(".update")) {
							objName = objName.substring(0, objName.indexOf(".update"));
							rightsValue = "XUXV";
						} else if (objName.endsWith(".search")) {
							objName = objName.substring(0, objName.indexOf(".search"));
							rightsValue = "XXXV";
						} else {
							rightsValue = "XXXV";
						}
						// Objects that are unknown to the database configuration are skipped,
						// unless their name starts with "dyn".
						if ((databaseConfig.getTable(objName) != null) || objName.startsWith("dyn")) {
							objRightsTree.addObjectAccessRights(databaseConfig, objName, rightsValue);
						}
					}
				}
			} else if (externalMenusRights != null && externalMenusRights.containsKey(fonction)) {
				// Extension menu entries are handled whatever their value in result and map to one
				// object. Unlike custom menus, they are added without the table-existence check.
				String objName = externalMenusRights.get(fonction);
				String rightsValue = "";
				if (objName.endsWith(".create")) {
					objName = objName.substring(0, objName.indexOf(".create"));
					rightsValue = "CUXV";
				} else if (objName.endsWith(".update")) {
					objName = objName.substring(0, objName.indexOf(".update"));
					rightsValue = "XUXV";
				} else if (objName.endsWith(".search")) {
					objName = objName.substring(0, objName.indexOf(".search"));
					rightsValue = "XXXV";
				} else {
					rightsValue = "XXXV";
				}
				objRightsTree.addObjectAccessRights(databaseConfig, objName, rightsValue);
			}
		}
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsProfil.class)) {
			List<String> externalActions = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsProfil.class).getExternalObjectsActions(getBusinessContext());
			if (CxfJavaUtils.isValeurNonVide(externalActions)) {
				for (String externalAction : externalActions) {
					objRightsTree.addObjectAccessRights(databaseConfig, externalAction, "xxxV");
				}
			}
		}
		// These framework objects, and every custom table below, are always put in the tree with
		// "xxxV", independent of the menus granted.
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsAlertGenerator", "xxxV");
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsCustomAttribute", "xxxV");
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsDocumentObject", "xxxV");
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsDocumentType", "xxxV");
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsRegle", "xxxV");
		objRightsTree.addObjectAccessRights(databaseConfig, "cxsReport", "xxxV");

		for (CxsCustomTableInfo customTableInfo : new CxsCustomTableBusiness(getBusinessContext()).getList()) {
			objRightsTree.addObjectAccessRights(databaseConfig, CxfSharedUtils.getAction(customTableInfo.getId()), "xxxV");
		}
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsProfil.class)) {
			List<String> externalActions = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsProfil.class).getExternalObjectsActions(getBusinessContext());
			if (CxfJavaUtils.isValeurNonVide(externalActions)) {
				for (String externalAction : externalActions) {
					objRightsTree.addObjectAccessRights(databaseConfig, externalAction, "xxxV");
				}
			}
		}
		// pour les objets ainsi declares comme autorises via cxsCustomMenu, on
		// verifie que droits existaient deja afin d'en limiter le nombre
		for (String fonction : resultObj.keySet()) {
			// An explicit o. right survives only when some menu or fixed entry already placed its
			// object in the tree. It is then fed into the tree with the profile's own access
			// string. Otherwise the key is dropped from result.
			String objName = fonction.substring("o.".length());
			if (objRightsTree.existObjectAccessRights(objName)) {
				objRightsTree.addObjectAccessRights(databaseConfig, objName, result.get(fonction));
			} else {
				// sinon on enleve de la liste des droits...
				result.remove(fonction);
			}
		}
		// The tree's string form replaces the value of every key it produces, so these values
		// override what the role merge computed.
		Map<String, String> objRights = objRightsTree.getAsString();
		for (String fonction : objRights.keySet()) {
			result.put(fonction, objRights.get(fonction));
		}

	}

	/**
	 * Builds, per object name, the row filter the profile may see by combining the restrictions of
	 * all its universes. Object names starting with "option." act as flags and map to an empty
	 * list. Other names hold the parsed JSON filter. Empty filters are ignored.
	 */
	public Map<String, List<CxfCriteriaInfo>> getRestrictions(Integer profilID) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getRestrictions]");
		}
		Map<String, List<CxfCriteriaInfo>> result = new HashMap<String, List<CxfCriteriaInfo>>();
		try {

			CxsProfilInfo profil = findById(profilID, false);
			if (profil != null) {
				for (CxsProfilUniversInfo profilUnivers : profil.getUnivers()) {
					for (CxsUniversDetailInfo restrictionInfo : profilUnivers.getUnivers().getRestrictions()) {
						if (restrictionInfo.getObjectName().startsWith("option.")) {
							List<CxfCriteriaInfo> otherList = result.get(restrictionInfo.getObjectName());
							if (otherList == null) {
								result.put(restrictionInfo.getObjectName(), new ArrayList<CxfCriteriaInfo>());
							}
						} else {
							String serializedFilter = restrictionInfo.getRestriction();
							List<CxfCriteriaInfo> filter = CxfCriteriaBuilder.loadFromJSON(serializedFilter).get();
							if (!filter.isEmpty()) {
								List<CxfCriteriaInfo> otherList = result.get(restrictionInfo.getObjectName());
								if (otherList == null) {
									result.put(restrictionInfo.getObjectName(), filter);
								} else {
									// on merge les restrictions
									if (otherList.size() > 1) {
										// Filters from several universes are joined with OR, and
										// each side is wrapped in brackets when it has more than
										// one criterion. For example, an existing [A, AND, B] and
										// a new [C] become [(, A, AND, B, ), OR, C].
										otherList.add(0, CxfCriteriaInfo.OPEN_BRACKET);
										otherList.add(CxfCriteriaInfo.CLOSE_BRACKET);
									}
									// The list already in the map is changed in place. It is the
									// list first returned by loadFromJSON(...).get() for that
									// object.
									otherList.add(CxfCriteriaInfo.OR);
									if (filter.size() > 1) {
										otherList.add(CxfCriteriaInfo.OPEN_BRACKET);
									}
									otherList.addAll(filter);
									if (filter.size() > 1) {
										otherList.add(CxfCriteriaInfo.CLOSE_BRACKET);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getRestrictions] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}

	/**
	 * Maps each update-group detail key to its condition string. When several groups share a key,
	 * the conditions are chained as alternatives. For example, "a" followed by "b" gives "(a) ||
	 * (b)", and a third condition "c" gives "((a) || (b)) || (c)".
	 */
	public Map<String, String> getUpdateGroupRights(Integer profilID) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getUpdateGroupRights]");
		}
		Map<String, String> result = new HashMap<String, String>();
		try {

			CxsProfilInfo profil = findById(profilID, false);
			if (profil != null) {
				for (CxsProfilUpdateGroupInfo profilUpdateGroup : profil.getUpdateGroups()) {
					for (CxsUpdateGroupDetailInfo restrictionInfo : profilUpdateGroup.getUpdateGroup().getRestrictions()) {
						if (result.get(restrictionInfo.getAsKey()) != null) {
							result.put(restrictionInfo.getAsKey(), "(" + result.get(restrictionInfo.getAsKey()) + ") || (" + restrictionInfo.getCondition() + ")");
						} else {
							result.put(restrictionInfo.getAsKey(), restrictionInfo.getCondition());
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getUpdateGroupRights] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}

	/**
	 * Counts profiles whose type is 10, the same value the isAdmin search criterion matches.
	 */
	public int countAdmins() throws CxfException {
		return count(new CxfCriteriaBuilder("type", Integer.valueOf(10)));
	}

	/**
	 * Creates, in one transaction, a user, a license when the given one has no id yet, and a
	 * profile. The profile's logon is the email, its password is stored encrypted, and its
	 * userType is 0. An existing profile with that logon aborts everything with a CxfException,
	 * and any failure rolls back all three creations.
	 */
	@Override
	public void createProfil(String nom, String prenom, String email, String password, String securityQuestion, String securityAnswer, CxsApplicationLicenseInfo applicationLicenseInfo)
	throws CxfException {
		logger.info("[createProfil]");
		try {
			beginTransaction();

			CxsProfilInfo findProfil = getFirst(new CxfCriteriaInfo("logonID", email));
			if (findProfil != null) {
				throw new CxfException("");
			} else {

				// --- creation de l'utilisateur ---
				CxsUtilisateurInfo utilisateurInfo = new CxsUtilisateurInfo();
				utilisateurInfo.setNom(nom);
				utilisateurInfo.setPrenom(prenom);
				utilisateurInfo.setEmailPro(email);
				// The user must be added first, because the profile below takes its userId from
				// the id the add assigns.
				new CxsUtilisateurBusiness(getBusinessContext()).add(utilisateurInfo);

				// --- creation de la license ---
				if (applicationLicenseInfo.getId() == null) {
					applicationLicenseInfo.setOwner(email);
					new CxsApplicationLicenseBusiness(getBusinessContext()).add(applicationLicenseInfo);
				}

				// --- creation du profil ---
				CxsProfilInfo profilInfo = new CxsProfilInfo();
				profilInfo.setUserId(utilisateurInfo.getId());
				profilInfo.setUserType(0);
				profilInfo.setCxsApplicationLicense(applicationLicenseInfo);
				// on reprend l'email saisi pour le logonID
				profilInfo.setLogonID(utilisateurInfo.getEmailPro());
				profilInfo.setPassword(CxfJavaUtils.encrypt(password));
				profilInfo.setSecurityQuestion(securityQuestion);
				profilInfo.setSecurityAnswer(securityAnswer);
				add(profilInfo);
				commitTransaction();
			}
		} catch (Exception ex) {
			logger.error("[createProfil] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	public Integer countByUserId(Integer userId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[countByUserId]");
		}
		return count(new CxfCriteriaBuilder("userId", userId));
	}

	/**
	 * Handles profiles dropped onto a role, a universe or an update group by attaching that target
	 * to each dropped profile. A target that is already linked is skipped, and a target id that
	 * matches nothing does nothing. The method returns null on every path.
	 */
	@Override
	public String executeDrop(List<Integer> objIds, String dropOnObjectName, String objectId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[executeDrop]");
		}
		if (CxfJavaUtils.isValeurVide(objIds)) {
			return null;
		} else {
			try {
				beginTransaction();

				// --------- initialisation du label et du contexte ---------
				getBusinessContext().put("contextLabel", getTraduct().getString("cxsProfilNavigation"));
				getBusinessContext().put("contextDesc", "");
				getBusinessContext().setUpdateLinkedFields(objectName);

				// --------- si drop d'un role ---------
				if ("cxsRole".equalsIgnoreCase(dropOnObjectName)) {
					CxsRoleBusiness roleBusiness = (CxsRoleBusiness) getCachedBusinessObject("cxsRole");
					CxsRoleInfo newCxsRoleInfo = roleBusiness.findById(objectId, false);
					if (newCxsRoleInfo != null) {
						for (Integer objId : objIds) {
							// Profiles are loaded with the second argument set to true, unlike the
							// false used for the target lookups.
							CxsProfilInfo profilInfo = findById(objId, true);
							if (!profilInfo.getRoles().contains(newCxsRoleInfo)) {
								profilInfo.getRoles().add(newCxsRoleInfo);
								update(profilInfo, null);
							}
						}
					}

					// --------- si drop d'un univers ---------
				} else if ("cxsUnivers".equalsIgnoreCase(dropOnObjectName)) {
					CxsUniversBusiness universBusiness = (CxsUniversBusiness) getCachedBusinessObject("cxsUnivers");
					CxsUniversInfo newCxsUniversInfo = universBusiness.findById(objectId, false);
					if (newCxsUniversInfo != null) {
						for (Integer objId : objIds) {
							CxsProfilInfo profilInfo = findById(objId, true);
							// on doit controler que l'univers n'existe pas deja
							// dans le profil
							boolean bAddUnivers = true;
							for (CxsProfilUniversInfo profilUniversInfo : profilInfo.getUnivers()) {
								// Duplicates are detected by comparing universe ids, so a universe
								// already present through another link object is not added twice.
								if (Objects.equals(newCxsUniversInfo.getId(), profilUniversInfo.getUnivers().getId())) {
									bAddUnivers = false;
									break;
								}
							}
							if (bAddUnivers) {
								CxsProfilUniversInfo newProfilUniversInfo = new CxsProfilUniversInfo();
								newProfilUniversInfo.setUnivers(newCxsUniversInfo);
								profilInfo.addProfilUnivers(newProfilUniversInfo);
								update(profilInfo, null);
							}
						}
					}

					// --------- si drop d'un groupe de maj ---------
				} else if ("cxsUpdateGroup".equalsIgnoreCase(dropOnObjectName)) {
					CxsUpdateGroupBusiness updateGroupBusiness = (CxsUpdateGroupBusiness) getCachedBusinessObject("cxsUpdateGroup");
					CxsUpdateGroupInfo newCxsUpdateGroupInfo = updateGroupBusiness.findById(objectId, false);
					if (newCxsUpdateGroupInfo != null) {
						for (Integer objId : objIds) {
							CxsProfilInfo profilInfo = findById(objId, true);
							// on doit controler que le groupe de maj n'est pas
							// deja dans le profil
							boolean bAddUpdateGroup = true;
							for (CxsProfilUpdateGroupInfo profilUpdateGroupInfo : profilInfo.getUpdateGroups()) {
								if (Objects.equals(newCxsUpdateGroupInfo.getId(), profilUpdateGroupInfo.getUpdateGroup().getId())) {
									bAddUpdateGroup = false;
									break;
								}
							}
							if (bAddUpdateGroup) {
								CxsProfilUpdateGroupInfo newProfilUpdateGroupInfo = new CxsProfilUpdateGroupInfo();
								newProfilUpdateGroupInfo.setUpdateGroup(newCxsUpdateGroupInfo);
								profilInfo.addProfilUpdateGroup(newProfilUpdateGroupInfo);
								update(profilInfo, null);
							}
						}
					}
				}

				commitTransaction();
			} catch (Exception ex) {
				logger.error("[executeDrop] " + ex.getMessage());
				rollbackTransaction();
				throw convertToCxfException(ex);
			}
		}
		return null;
	}

	/**
	 * Resets every profile returned by getList() so that its only role is the admin role. The
	 * admin role is refreshed, or created if missing, first, all in a single transaction.
	 */
	public void linkToAdminRole() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[linkToAdminRole]");
		}
		try {
			beginTransaction();

			// on commence par mettre a jour le role admin
			CxsRoleBusiness roleBusiness = (CxsRoleBusiness) getCachedBusinessObject("cxsRole");
			roleBusiness.majRoleAdmin();

			// --------- recuperation du role admin ----------
			CxsRoleInfo roleAdmin = roleBusiness.getOrCreateRoleAdmin();

			// --- on ajoute le lien au role admin ---
			List<String> changedFields = Arrays.asList(new String[] { "roles" });
			for (CxsProfilInfo profilInfo : getList()) {
				// suppression des roles existants
				profilInfo.getRoles().clear();

				// ajout du role admin
				profilInfo.addRole(roleAdmin);

				// propagation des modifications
				update(profilInfo, changedFields);
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[linkToAdminRole] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * permet d'enregistrer un profil externe
	 */
	public void registerExternProfile(String email, String jsonData, String appURL) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[registerExternProfile]");
		}
		if (!CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsProfil.class)) {
			throw new CxfException("This application does not support external profils");
		}
		try {
			beginTransaction();

			// --- sauvegarde des valeurs associees au profil ---
			CxsProfilPreferenceBusiness preferenceBusiness = (CxsProfilPreferenceBusiness) getCachedBusinessObject("cxsProfilPreference");
			int savedNewExternProfilId = preferenceBusiness.saveAppPref("appExternProfil", jsonData);

			// --- creation de la cle associee a l'enregistrement via MD5Business
			CxsMD5Business md5Business = (CxsMD5Business) getCachedBusinessObject("cxsMD5");
			String savedKey = md5Business.saveKey(preferenceBusiness.getObjectName(), savedNewExternProfilId);

			// --- envoi mail de validation ---

			StringBuilder sbHTML = new StringBuilder();
			sbHTML.append("<a href=\"");
			sbHTML.append(appURL).append("/rest/mailaction/activateExternProfile");
			sbHTML.append("?");
			sbHTML.append("key").append("=").append(savedKey);
			sbHTML.append("&amp;");
			// The separator is written as &amp; because the link is inserted into HTML mail
			// content.
			sbHTML.append("c").append("=").append(getSchemaContext().getSchemaName());
			sbHTML.append("\">");

			sbHTML.append(savedKey);
			sbHTML.append("</a>");

			CxsMailTypeBusiness mailTypeBusiness = (CxsMailTypeBusiness) getCachedBusinessObject("cxsMailType");
			CxsMailTypeInfo mailTypeInfo = mailTypeBusiness.getConfigMessage("ACTIVATE NEW PROFIL");

			MailMessage msg = new MailMessage();
			msg.setTo(email);
			msg.setSubject(mailTypeInfo.getSubject());
			// The mail type "ACTIVATE NEW PROFIL" must exist, and its message placeholder ${0} is
			// replaced by the link, which also shows the key as its text.
			String message = CxfJavaUtils.replace(mailTypeInfo.getMessage(), "${0}", sbHTML.toString());
			msg.setContent(message, true);
			CxfMailSender mailSender = new CxfMailSender(getBusinessContext().getMailConfig());
			mailSender.sendMessage(msg);

			// The mail has already been handed to the sender before this commit, so a rollback
			// here does not recall it.
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[registerExternProfile] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * permet d'activer un profil externe
	 */
	public CxsProfilInfo activateExternProfile(String cle) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[activateExternProfile]");
		}
		if (!CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsProfil.class)) {
			throw new CxfException("This application does not support external profils");
		}
		try {
			beginTransaction();
			// --- chargement de la cle md5 ---
			CxsMD5Business md5Business = (CxsMD5Business) getCachedBusinessObject("cxsMD5");
			CxsMD5Info md5Info = md5Business.getByKey(cle);
			if (md5Info == null) {
				throw new CxfException(getTraduct().getString("all.externProfilNotRegistered"));
			}

			// --- chargement de la preference ---
			CxsProfilPreferenceBusiness preferenceBusiness = (CxsProfilPreferenceBusiness) getCachedBusinessObject("cxsProfilPreference");
			CxsProfilPreferenceInfo prefInfo = preferenceBusiness.findById(md5Info.getParentId(), true);
			if (prefInfo == null) {
				throw new CxfException(getTraduct().getString("all.externProfilNotRegistered"));
			}

			// --- on appelle la methode implementee par l'addon pour le traitement qui suit ---
			// creation du profil a partir de prefInfo
			CxsProfilInfo newProfil = CxfBusinessExtensionFactory.get(IBusinessExtensionCxsProfil.class).createExternalProfil(prefInfo.getPrefValue(),
			getBusinessContext());
			// suppression des enregistrements temporaires
			preferenceBusiness.remove(prefInfo);
			md5Business.remove(md5Info);
			commitTransaction();

			return newProfil;
		} catch (Exception ex) {
			logger.error("[activateExternProfile] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

	}

	/**
	 * Reports the license limit and the current count as "max/count" for two pools: profiles whose
	 * type differs from 25, and profiles of type 25. The max is -1 when the license sets no limit.
	 * For example, a limit of 10 with 4 matching profiles gives "10/4".
	 */
	@Override
	public Map<String, String> getStatistiques() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getStatistiques]");
		}
		Map<String, String> result = new HashMap<String, String>();
		CxsApplicationLicenseInfo license = getBusinessContext().getApplicationLicenseInfo();
		CxfSharedCxsApplicationLicense.explode(license);
		// stat du nombre d'utilisateurs
		int maxRecords = -1;
		if (license.getMaxRecords().containsKey("cxsProfil")) {
			maxRecords = license.getMaxRecords().get("cxsProfil");
		}
		// These counts use a raw JPQL query on the entity manager, so no user restriction applies,
		// just as with countNoRestrictions in doAfterUpdate.
		Query query = getEM().createQuery("Select count(1) from CxsProfilInfo obj where obj.type<>25");
		int nbRecords = ((Number) query.getSingleResult()).intValue();
		result.put("cxsProfil", maxRecords + "/" + nbRecords);
		// stat du nombre d'utilisateurs demandeurs
		maxRecords = -1;
		if (license.getMaxRecords().containsKey("cxsProfilPortail")) {
			maxRecords = license.getMaxRecords().get("cxsProfilPortail");
		}
		query = getEM().createQuery("Select count(1) from CxsProfilInfo obj where obj.type=25");
		nbRecords = ((Number) query.getSingleResult()).intValue();
		result.put("cxsProfilPortail", maxRecords + "/" + nbRecords);

		return result;
	}

	/**
	 * Creates one profile for each user matched by utiFilter, starting from initialValues. A
	 * failure for one user is recorded as "name : message" in the report and does not stop the
	 * loop. Successful creations are recorded under one translated message. The progress entry is
	 * cleared even when the listing fails.
	 */
	@Override
	public Map<String, Integer> createLOT(CxsProfilInfo initialValues, List<CxfCriteriaInfo> utiFilter, Map<String, String> params) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[createLOT]");
		}
		String progressId = "cxsProfils.createLOT";
		setWorkProgress(progressId, 0);
		CxfCountHashMap rapportList = new CxfCountHashMap();
		try {

			CxsUtilisateurBusiness utiBusiness = (CxsUtilisateurBusiness) getCachedBusinessObject("cxsUtilisateur");
			List<CxsUtilisateurInfo> utiList = utiBusiness.getList(null, utiFilter);
			for (CxsUtilisateurInfo utiInfo : utiList) {
				try {
					CxsProfilInfo newProfil = getInitValues(initialValues, true);
					newProfil.setUserType(0);
					newProfil.setUserId(utiInfo.getId());
					newProfil.setUserName(utiInfo.getCompleteName());
					// The logon ID in initialValues is treated as a formula and evaluated against
					// each user, so every profile gets its own logon.
					newProfil.setLogonID(utiBusiness.getEvaluator().evaluateFormula(utiInfo, null, initialValues.getLogonID()));
					add(newProfil);
					rapportList.addKey(getTraduct().getString("cxsImport.msgImportDone", ""));
				} catch (Exception e) {
					rapportList.addKey(utiInfo.getCompleteName() + " : " + e.getMessage());
				}

			}
		} catch (Exception ex) {
			logger.error("[createLOT] " + ex.getMessage());
			throw convertToCxfException(ex);
		} finally {
			clearWorkProgress(progressId);
		}
		return rapportList;
	}

	/**
	 * Grants full CUDV rights on a fixed set of framework objects and overwrites any value already
	 * present for those keys.
	 */
	public static void addRightsForTempContext(Map<String, String> roleRights) {
		roleRights.put("o.cxsAlertGenerator", "CUDV");
		roleRights.put("o.cxsCustomAttribute", "CUDV");
		roleRights.put("o.cxsCustomMenu", "CUDV");
		roleRights.put("o.cxsCustomTable", "CUDV");
		roleRights.put("o.cxsCustomField", "CUDV");
		roleRights.put("o.cxsDocumentObject", "CUDV");
		roleRights.put("o.cxsProfilPreference", "CUDV");
		roleRights.put("o.cxsRegle", "CUDV");
		roleRights.put("o.cxsReport", "CUDV");
	}

}
