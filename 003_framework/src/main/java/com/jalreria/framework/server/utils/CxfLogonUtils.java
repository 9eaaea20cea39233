/*
 * Authenticates a user and builds the session state that the rest of the server reads. logon gets
 * a schema context from createSchema, or refreshes the one it is given. It then checks the profile
 * against the database, or treats admin and web-service logons as built-in profiles. Finally it
 * fills the connected profile with language, colours, rights, modules and license flags, calling
 * the LogonLogout extension hooks along the way. A separate group of methods stores failed-login
 * counts and the last access time as profile preference rows, and refuses new attempts after three
 * failures within five minutes. Small factory methods build in-memory profiles for admin,
 * web-service and scheduler contexts.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.CxsApplicationConfigBusiness;
import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.business.CxsApplicationVersionBusiness;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsProfilConnexionBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.CxsSkinBusiness;
import com.jalreria.framework.business.dao.CxsApplicationLicenseDAO;
import com.jalreria.framework.business.dao.CxsLangueDAO;
import com.jalreria.framework.business.dao.CxsRoleDAO;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionLogonLogout;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.restfulws.WSBase;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedCxsApplicationLicense;
import com.jalreria.framework.shared.CxfSharedCxsProfil;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * All members are static, so callers pass in every piece of state (JPA handle, contexts). The
 * shared configuration is read from the CxfServerConfig singleton.
 */
public class CxfLogonUtils {

	/**
	 * Form field names posted to the license server by getSaasLicense.
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_SECURITY_CODE = "securityCode";

	private static Logger logger = Logger.getLogger(CxfLogonUtils.class);
	
//  nombre max d'échecs avant blocage
	private final static int AUTH_MAX_FAILURES = 3;
//  nombre de minutes à attendre pour se reconnecter
	private final static int AUTH_STANDBY_MINUTES = 5;

	/**
	 * In SaaS mode the schema's database pool and license come from the license server's JSON
	 * answer for this logon. Otherwise the pool config is null and the license is read from the
	 * local license file. Any failure, including a missing JSON key, reaches the catch and leaves
	 * as a CxfException.
	 */
	public static CxfSchemaContext createSchema(String logonID) throws CxfException{

		if (logger.isDebugEnabled()) {
			logger.debug("[createSchema]");
		}

		try {
			CxfSchemaContext schemaContext;
			
			// si saas (mode clustering) 
			if ( CxfServerConfig.getInstance().isSAAS() ){
				// vérification si utilisateur != admin 
				if ( "admin".equalsIgnoreCase(logonID))
					throw new CxfException("Connection refused ! The profil \"admin\" is not activated !"); 
				
				// obtention de la licence	
				String licenseJSON = getSaasLicense(logonID);
				// The JSON must hold licenseID, licenseKey, licenseValue, schemaName, dbType,
				// dbUser, dbPassword and dbUrl. getString and getInt throw when a key is absent.
				JSONObject saasJasonObject = new JSONObject(licenseJSON);
				
				CxsApplicationLicenseInfo licenseInfo = new CxsApplicationLicenseInfo();
				// Going through Number accepts licenseID whether the JSON parser produced an
				// Integer or a Long.
				licenseInfo.setId( ((Number)saasJasonObject.get("licenseID")).intValue() );
				licenseInfo.setLicenseKey(saasJasonObject.get("licenseKey").toString());
				licenseInfo.setValue(saasJasonObject.get("licenseValue").toString());
				
				// explosion des infos de la licence
				CxfSharedCxsApplicationLicense.explode( licenseInfo );
				
				// création du schéma
				schemaContext = CxfSchemaContext.getInstance( 
					new CxfPoolConfig(
						saasJasonObject.getString("schemaName"), 
						saasJasonObject.getInt("dbType"), 
						saasJasonObject.getString("dbUser"), 
						saasJasonObject.getString("dbPassword"), 
						saasJasonObject.getString("dbUrl")), 
					licenseInfo);
				
			} else {
				// licence lue depuis le fichier de licence
				schemaContext = CxfSchemaContext.getInstance(null, CxsApplicationLicenseBusiness.readLicenseFile());
			}
			// The schema context comes from CxfSchemaContext.getInstance, which takes the pool
			// config and the exploded license.
			return schemaContext;
			
		} catch (Exception ex) {
			// Only the message is logged; convertToCxfException decides whether the original
			// exception is passed on or wrapped.
			logger.error("[createSchema] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		
	}

	/**
	 * Posts the upper-cased logon and a security code to the license server's SaaS login endpoint
	 * and returns the response body on HTTP 200. The security code is the current date formatted
	 * day-month-year and encrypted with CxsApplicationLicenseBusiness.encryptValue.
	 */
	private static String getSaasLicense(final String userName) throws CxfException{

		if (logger.isDebugEnabled()) {
			logger.debug("[getSaasLicense]");
		}

		try {
			// A new Jersey client is created on every call; none is kept between logons.
			Client client = Client.create(new DefaultClientConfig());

			WebResource service = client.resource(CxfServerConfig.getInstance().getURLServerLicense()  + "/rest/modeSaas/login");
			MultivaluedMap<String,String> formData = new MultivaluedMapImpl();
			formData.add(PARAM_SECURITY_CODE, CxsApplicationLicenseBusiness.encryptValue(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
			formData.add(PARAM_USERNAME, userName);

			//prepare response and give it the result back
			ClientResponse rs = service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);

			// Any status other than 200 is handed to WSBase.treatStandardExceptionStatuses. If
			// that returns without throwing, control falls through to the final return null.
			if ( rs.getStatus() == ClientResponse.Status.OK.getStatusCode() ){
				return  rs.getEntity(String.class);
			} else {
				WSBase.treatStandardExceptionStatuses(logger, rs);				
			}

		} catch (Exception ex) {
			// Transport or server errors are logged and rethrown as CxfException, so createSchema
			// and logon see a single exception type.
			logger.error("[getSaasLicense] " + ex.getMessage());
			throw convertToCxfException(ex);
		}

		return null;
	}

	/**
	 * Convenience overload that uses French as the default locale and always builds a new schema
	 * and a new session.
	 */
	public static CxfSessionContext logon(final String logonID, final String password, final String remoteAddr) throws CxfAuthenticationException { 
		return logon(logonID, password, "fr", remoteAddr, null, null);
	}

	/**
	 * Procédure de connexion du framework
	 */
	public static CxfSessionContext logon(final String logonID, final String password, final String defaultLocale, final String remoteAddr,
			CxfSchemaContext schemaContext, CxfSessionContext sessionContext) throws CxfAuthenticationException {
		// Order matters here. The schema comes first, then the session, then the profile check.
		// Language is fixed before validateLogon, and rights, modules and flags are computed
		// before doAfterLogon. Any exception ends as a CxfAuthenticationException.
		if (logger.isDebugEnabled()) {
			logger.debug("[logon]");
		}
		// Every later lookup and every prefix test ("ADMIN@", "WSREST.") uses this upper-cased
		// form. A null logonID throws NullPointerException here, before the try block, so it is
		// not converted.
		String theLogonID = logonID.toUpperCase();

		// The LogonLogout extension supplies the logonInitUser, validateLogon and doAfterLogon
		// hooks called later. Without one registered, logon stops immediately.
		if (!CxfBusinessExtensionFactory.exist(IBusinessExtensionLogonLogout.class)) {
			throw new CxfAuthenticationException("DEV ERROR : No LogonLogout extension");			
		}

		try {
			// isNewLogon is true only when no session was passed in. It controls validateLogon,
			// creation of the first language, and tracing of the connection.
			boolean isNewLogon = false;
			// Suivant si on doit créer un nouveau schéma
			if (schemaContext == null) {
				// A reused schema keeps its license info object. In SaaS mode that object is
				// updated in place from a fresh license answer and exploded again, then the schema
				// parameters are reloaded with refresh().
				schemaContext = createSchema(theLogonID);
			} else {
				// si saas la licence est relue et mise à jour dans le schéma existant
				if (CxfServerConfig.getInstance().isSAAS()) {
					// appel authentification web service
					String licenseJSON = getSaasLicense(theLogonID);
					JSONObject saasJasonObject = new JSONObject(licenseJSON);
					
					CxsApplicationLicenseInfo licenseInfo = schemaContext.getApplicationLicenseInfo();
					licenseInfo.setId( ((Number)saasJasonObject.get("licenseID")).intValue() );
					licenseInfo.setLicenseKey( saasJasonObject.get("licenseKey").toString() );
					licenseInfo.setValue( saasJasonObject.get("licenseValue").toString() );
					
					CxfSharedCxsApplicationLicense.explode( licenseInfo );
				}
				
				// on recharge les paramètres de schéma
				schemaContext.refresh();
			}

			// suivant si on doit créer une nouvelle session
			if (sessionContext == null) {
				// A new session starts with translations in defaultLocale and records the caller's
				// address. A reused session only switches locale when the abbreviation differs.
				isNewLogon = true;
				sessionContext = new CxfSessionContext( new TraductServer(defaultLocale), schemaContext );
				sessionContext.setRemoteIP(remoteAddr);
			} else {
				if (!defaultLocale.equalsIgnoreCase(sessionContext.getTraduct().getLanguageAbrev())) {
					sessionContext.getTraduct().setLocale(new Locale(defaultLocale));
				}
			}
			// Set in both branches so a reused session always points at the schema just created or
			// refreshed; the business context built next reads it through the session.
			sessionContext.setSchemaContext(schemaContext);
			CxfBusinessContext businessContext = new CxfBusinessContext(sessionContext);

			// In SaaS mode admin means a logon starting with "ADMIN@", so "ADMIN@X" is admin while
			// plain "admin" is not (createSchema refuses it). Outside SaaS only the exact logon
			// "admin" counts, in any case.
			boolean isAdmin = CxfServerConfig.getInstance().isSAAS()?(theLogonID.toUpperCase().startsWith("ADMIN@")):("admin".equalsIgnoreCase(theLogonID));
			
			// Recherche du profil en BD si ce n'est pas admin
			CxuProfilInfo connectedProfil = null;
			// Database path for ordinary users. Admins, and SaaS logons starting with "WSREST.",
			// skip the profile table and get a built-in profile in the else branch.
			if (!isAdmin && (!CxfServerConfig.getInstance().isSAAS() || !theLogonID.startsWith("WSREST."))) {

				CxsProfilBusiness profilBusiness = new CxsProfilBusiness(businessContext);

				// Lecture dans la base en JPA
				CxfJPA jpa = profilBusiness.getJPA();
				try {
					jpa.beginTransaction();
					// Récupération de la version en base pour déterminer si certains champs peuvent être récupérés
					Query versionQuery = jpa.getEM().createQuery("Select obj.version from CxsApplicationVersionInfo obj where obj.module='JalreriaFramework' order by obj.date desc");
					versionQuery.setMaxResults(1);
					@SuppressWarnings("unchecked")
					List<String> versionResult = versionQuery.getResultList();
					if (CxfJavaUtils.isValeurVide(versionResult))
					{
						throw new CxfAuthenticationException(sessionContext.getTraduct().getString("connection.notFoundVersion"));
					}					
					String frameworkVersion = versionResult.get(0);
					StringBuilder sb = new StringBuilder();
					sb.append("Select obj.id, obj.password, obj.type, obj.userId, obj.userType");
					sb.append(",obj.cxsLangue.abreviation,obj.options");
					// Récupération de la date d'expiration pour les versions supérieures à 1.0.54
					if (frameworkVersion.compareTo("V1.0.54") > 0) 
					{
						sb.append(",obj.expireDate");
					}
					sb.append(" from CxsProfilInfo obj where obj.logonID=:logonID");
					Query objQuery = jpa.getEM().createQuery(sb.toString());
					// The upper-cased logon is bound as a parameter. At most one row is read even
					// if several profiles share the logon.
					objQuery.setParameter("logonID", theLogonID);
					objQuery.setMaxResults(1);
					@SuppressWarnings("unchecked")
					List<Object[]> selectResults = objQuery.getResultList();
					// An unknown logon gets the same connection.notFoundProfil message as a wrong
					// password further down.
					if (selectResults.isEmpty())
					{
						throw new CxfAuthenticationException(sessionContext.getTraduct().getString("connection.notFoundProfil"));
					}
					
					Object[] selectResult = selectResults.get(0);
					
					// Indexes follow the select list built above. Index 7 exists only when the
					// version test added expireDate, which is why it is read under the same test
					// below.
					Integer profilId = (Integer)selectResult[0];
					String profilPassword = (String)selectResult[1]; 
					Integer profilType = (Integer)selectResult[2]; 
					Integer userId = (Integer)selectResult[3];
					Integer userType = (Integer)selectResult[4];
					String profilLangueAbrev = (String)selectResult[5];
					String options = (String)selectResult[6];
					// Alimentation du profil connecté
					connectedProfil = new CxuProfilInfo(profilId, theLogonID, userId, userType);
					sessionContext.setUser(connectedProfil);
					// Alimentation des informations relatives au profil
					connectedProfil.setAdmin(profilType == 10);
					connectedProfil.setPortail(profilType == 25);
					connectedProfil.setLangueAbrev(profilLangueAbrev);

					// The raw options string is parsed by exploding it into a temporary
					// CxsProfilInfo. Its option getters then supply time zone, date format,
					// welcome action, look and the four background colours.
					CxsProfilInfo tempProfil = new CxsProfilInfo();
					tempProfil.setOptions(options);
					CxfSharedCxsProfil.explode(tempProfil);
					connectedProfil.setTimeZone(tempProfil.getOptionTimezone());

					connectedProfil.setDateTimeFormatter(tempProfil.getOptionDateFormat());
					connectedProfil.setDateTimeTimeZone(CxfDateUtils.getTimeZoneWithDST(tempProfil.getOptionTimezone(), null));

					connectedProfil.setWelcomeAction(tempProfil.getOptionWelcomeAction());

					// Look de la skin sélectionée
					connectedProfil.setLook(tempProfil.getOptionLook());
					// Couleurs de la skin sélectionée
					connectedProfil.setBgColorAPP(tempProfil.getBgColorAPP());
					connectedProfil.setBgColorFAVORIS(tempProfil.getBgColorFAVORIS());
					connectedProfil.setBgColorHEADER(tempProfil.getBgColorHEADER());
					connectedProfil.setBgColorMENUS(tempProfil.getBgColorMENUS());

					if (frameworkVersion.compareTo("V1.0.54") > 0)
					{
						Date expireDate = (Date)selectResult[7];

						// On dérange pas le profil si le jour actuel et la date d'expiration du compte titulaire sont identiques
						if (expireDate != null)
						{
							// One full day is added to the stored timestamp. An expiry stored at
							// midnight of day D is rejected only once the current time passes
							// midnight of D+1.
							if ( expireDate.getTime() + 24*60*60*1000 < new Date().getTime() ) // On rajoute le jour (expiration le 10 à 12:00, encore valide le 10 jusqu'à 23:59) 
							{
								//  check si expiré >> erreur
								throw new CxfAuthenticationException(sessionContext.getTraduct().getString("connection.profilHasExpiredDate"));
							}
						}
					}
					
					// Appel du LogonInitUser
					CxfBusinessExtensionFactory.get(IBusinessExtensionLogonLogout.class).logonInitUser(sessionContext);

					// Procédure de génération du mot de passe
					if (CxfJavaUtils.isValeurVide(profilPassword)) {
						// An empty stored password means the password given now is saved as the
						// profile's password. Otherwise the stored value must equal
						// CxfJavaUtils.encrypt of the given password, ignoring case.
						profilBusiness.savePassword(profilId, password);
					} else {
						// Vérification du mot de passe
						if (profilPassword.equalsIgnoreCase(CxfJavaUtils.encrypt(password))) {
							// ok
						} else {
							throw new CxfAuthenticationException(sessionContext.getTraduct().getString("connection.notFoundProfil"));
						}
					}

					// The application language is the database default language when one exists,
					// else the profile's own language.
					CxsLangueInfo langueDef = new CxsLangueBusiness(businessContext).getDefault();

					connectedProfil.setAppLangueAbrev((langueDef != null ? langueDef.getAbreviation() : profilLangueAbrev));

					// Commit only after every check has passed. Any failure rolls back, including
					// the password save, and is converted; the outer catch then turns it into
					// CxfAuthenticationException.
					jpa.commitTransaction();
				} catch (Exception ex) {
					jpa.rollbackTransaction();
					throw convertToCxfException(ex);
				}

			} else {
				// Profil admin

				if (isAdmin) {
					// Test de l'admin par défaut
					new CxsApplicationConfigBusiness(businessContext).testDefaultAdmin();
				}

				// Seuls à être admin
				connectedProfil = createAdminProfil(theLogonID.toLowerCase());
				// Built-in profiles are always admin, including SaaS "WSREST." logons. The profile
				// name is the lower-cased logon, and testDefaultAdmin runs only for real admin
				// logons.
				connectedProfil.setAdmin(true);
				sessionContext.setUser(connectedProfil);

				// Récupération de la langue par défaut (sinon récupération en fonction de la locale)
				CxsLangueDAO cxsLangueBusiness = new CxsLangueBusiness(businessContext);
				CxsLangueInfo langueDef = cxsLangueBusiness.getDefault();
				if (isNewLogon) {
					if (langueDef != null) {
						connectedProfil.setLangueAbrev(langueDef.getAbreviation()); 
						connectedProfil.setAppLangueAbrev(langueDef.getAbreviation());
					} else {
						// Création de la langue si c'est la première fois qu'on vient dessus
						if (cxsLangueBusiness.count(null).intValue() == 0) {
							langueDef = new CxsLangueInfo();
							String description = CxfSharedUtils.getLanguages().get(defaultLocale);
							langueDef.setAbreviation(defaultLocale);
							langueDef.setDescription(description != null ? description : defaultLocale);
							langueDef.setTemDefault(1);
							cxsLangueBusiness.add(langueDef);
						}
						// When languages exist but none is default, no row is created and the
						// profile simply uses defaultLocale.
						connectedProfil.setLangueAbrev(defaultLocale); 
						connectedProfil.setAppLangueAbrev(defaultLocale);
					}
				} else {
					// For a reused session both abbreviations fall back to defaultLocale when
					// there is no default language.
					connectedProfil.setAppLangueAbrev(langueDef != null ? langueDef.getAbreviation() : defaultLocale);
					connectedProfil.setLangueAbrev(langueDef != null ? langueDef.getAbreviation() : defaultLocale);
				}
				// Built-in profiles are given the GMT time zone rather than one read from options.
				connectedProfil.setTimeZone("GMT");
			}

			// Récupération des couleurs par défaut si l'option du profil est vide
			final CxsApplicationConfigBusiness applicationConfigBusiness = new CxsApplicationConfigBusiness(businessContext);
			// Each of the four colours falls back to its application config key only when the
			// profile left it empty and the config value is non-empty. Built-in profiles always
			// take this path, since no colours are set on them.
			if (CxfJavaUtils.isValeurVide(connectedProfil.getBgColorAPP())) 
			{
				CxsApplicationConfigInfo bgColorInfo = applicationConfigBusiness.getByKey("cxf.look.bgColorApp");
				if (bgColorInfo != null && CxfJavaUtils.isValeurNonVide(bgColorInfo.getValue()))
				{
					connectedProfil.setBgColorAPP(bgColorInfo.getValue());
				}
			}
			if (CxfJavaUtils.isValeurVide(connectedProfil.getBgColorFAVORIS())) 
			{
				CxsApplicationConfigInfo bgColorInfo = applicationConfigBusiness.getByKey("cxf.look.bgColorFavoris");
				if (bgColorInfo != null && CxfJavaUtils.isValeurNonVide(bgColorInfo.getValue()))
				{
					connectedProfil.setBgColorFAVORIS(bgColorInfo.getValue());
				}
			}
			if (CxfJavaUtils.isValeurVide(connectedProfil.getBgColorHEADER())) 
			{
				CxsApplicationConfigInfo bgColorInfo = applicationConfigBusiness.getByKey("cxf.look.bgColorHeader");
				if (bgColorInfo != null && CxfJavaUtils.isValeurNonVide(bgColorInfo.getValue()))
				{
					connectedProfil.setBgColorHEADER(bgColorInfo.getValue());
				}
			}
			if (CxfJavaUtils.isValeurVide(connectedProfil.getBgColorMENUS())) 
			{
				CxsApplicationConfigInfo bgColorInfo = applicationConfigBusiness.getByKey("cxf.look.bgColorMenus");
				if (bgColorInfo != null && CxfJavaUtils.isValeurNonVide(bgColorInfo.getValue()))
				{
					connectedProfil.setBgColorMENUS(bgColorInfo.getValue());
				}
			}

			// Langue
			if (sessionContext.getTraduct() == null || !sessionContext.getTraduct().getLanguageAbrev().equalsIgnoreCase(connectedProfil.getLangueAbrev())) {
				sessionContext.setTraduct(new TraductServer(new Locale(connectedProfil.getLangueAbrev())));
			}

			// Runs only for new logons, after the language switch, so the hook sees the final
			// translation object.
			if (isNewLogon)
			{
				// Appel du validateLogon après le changement de langue
				CxfBusinessExtensionFactory.get(IBusinessExtensionLogonLogout.class).validateLogon(sessionContext);
			}

			// Database message overrides are merged into the current translation object. This must
			// follow the replacement above, or a rebuilt TraductServer would drop them.
			Map<String, String> overridesDB = new CxsInternationalizationBusiness(businessContext).getMessagesForCurrentLocale(); 
			sessionContext.getTraduct().putAll(overridesDB);

			// Si le reorg n'a pas été exécuté précédemment
			boolean bMustReorg = new CxsApplicationVersionBusiness(businessContext).checkIfNewVersion();

			// Récupération des droits si pas admin et base à jour
			if (!isAdmin && !bMustReorg) {
				// vérification présence + ajout/update du rôle admin
				if (CxfServerConfig.getInstance().isSAAS() && connectedProfil.isAdmin()){
					CxsProfilConnexionBusiness profilBusiness = new CxsProfilConnexionBusiness(businessContext);
					if ( profilBusiness.count() == 0 ){ 
						new CxsRoleBusiness(businessContext).majRoleAdmin();
					} else {
						new CxsRoleBusiness(businessContext).getOrCreateRoleAdmin();
					}
				}

				// suite logon
				CxsProfilBusiness profilBusiness = new CxsProfilBusiness(businessContext);
				// Rights, restrictions and group-update rights are all looked up by the profile ID
				// read from the database.
				connectedProfil.setRights(profilBusiness.getRights(connectedProfil.getProfilID()));
				sessionContext.setRestrictions(profilBusiness.getRestrictions(connectedProfil.getProfilID()));	
				sessionContext.setUpdateGroupRights(profilBusiness.getUpdateGroupRights(connectedProfil.getProfilID()));
			} else {
				// Admins, and anyone while a reorg is pending, take the admin role's functions as
				// rights. If that role is null, the rights already on the profile are kept.
				CxsRoleDAO roleBusiness = new CxsRoleBusiness(businessContext);
				CxsRoleInfo roleAdmin = roleBusiness.getOrCreateRoleAdmin();
				if (roleAdmin!=null){
					connectedProfil.setRights(roleAdmin.fonctionsAsMap());
				}
			}

			// The "n." right of each admin object is removed for non-admins and granted with value
			// "1" to admins. Admins then lose the license right again when license generation is
			// not allowed.
			Collection<String> adminObjects = CxfSharedUtils.getAdminObjectNames();
			// Suppression des droits si pas admin pour les objects de CxfSharedUtils.getAdminObjectNames()
			if (!connectedProfil.isAdmin()) {
				for (String adminObject : adminObjects) {
					connectedProfil.getRights().remove("n."+CxfSharedUtils.getActionID(adminObject));
				}				
			} else {
				// sinon on ajoute à l'admin toutes ces fonctions
				for (String adminObject : adminObjects) {
					connectedProfil.getRights().put("n."+CxfSharedUtils.getActionID(adminObject),"1");
				}				
				// Si pas le droit de générer les licences alors retrait du droit
				if (!CxsApplicationLicenseBusiness.canGenerate()) {
					connectedProfil.getRights().remove("n."+CxfSharedUtils.getActionID("cxsApplicationLicense"));
				}
			}

			// Droits autorisés tout le temps
			connectedProfil.getRights().put("m.cxfAppReload", "1");
			connectedProfil.getRights().put("m.cxfDEVDebug", "1");
			connectedProfil.getRights().put("m.cxfDEVCenter", "1");
			connectedProfil.getRights().put("m.cxfAppOnline", "1");
			connectedProfil.getRights().put("m.cxfAppAbout", "1");
			connectedProfil.getRights().put("n.cxfAppReload", "1");
			connectedProfil.getRights().put("n.cxfDEVDebug", "1");
			connectedProfil.getRights().put("n.cxfDEVCenter", "1");
			connectedProfil.getRights().put("n.cxfAppOnline", "1");
			connectedProfil.getRights().put("n.cxfAppAbout", "1");

			// Modules come from the license options as a comma list, for example "a,b" giving a
			// and b. When options are empty, every known module ID is used.
			List<String> availableModules = new ArrayList<>();
			if (CxfJavaUtils.isValeurVide(businessContext.getApplicationLicenseInfo().getOptions())) {
				availableModules.addAll(CxfSharedUtils.getModuleIds().keySet());
			} else {
				availableModules.addAll(Arrays.asList(businessContext.getApplicationLicenseInfo().getOptions().split(",")));
			}
			// A portal profile sees only the portal module and gets the right that hides the menu
			// bar. Every other profile has the portal module removed.
			if (connectedProfil.isPortail()) {
				availableModules.clear();
				availableModules.add("jalreriaPortail");
				// Rajout du s.cxf.look.hideMenuBar
				connectedProfil.getRights().put("s.cxf.look.hideMenuBar", "1");
			} else {
				availableModules.remove("jalreriaPortail");
			}
			// A module survives only if some right key starts with "n.<moduleId>.". For example
			// module x needs a key like "n.x.list"; this also applies to the portal module.
			for (String moduleId : CxfSharedUtils.getModuleIds().keySet()) {
				if (!connectedProfil.hasRightStartsWith("n."+moduleId+".")) {
					availableModules.remove(moduleId);

				}
			}

			// The surviving module IDs are joined with commas and stored under the "modules" key
			// of the rights map.
			String strAvailableModules = CxfJavaUtils.logList(availableModules, ",");
			// Initialisation des modules
			connectedProfil.getRights().put("modules", strAvailableModules);

			CxsApplicationLicenseDAO cxsApplicationLicenseBusiness = new CxsApplicationLicenseBusiness(businessContext);

			// Alimentation des droits qui autorisent à activer la licence
			Integer mustActivateLicense = cxsApplicationLicenseBusiness.checkLicenseActivation();
			connectedProfil.getRights().put("mustActivateLicense", mustActivateLicense.toString());

			// Droit autorisant le renouvellement de la licence
			Integer mustRenewLicense = cxsApplicationLicenseBusiness.checkLicenseExpiration();
			connectedProfil.getRights().put("mustRenewLicense", mustRenewLicense.toString());

			// Recherche des droits supplémentaires de l'utilisateur
			CxsProfilPreferenceBusiness profilPreferenceBusiness = new CxsProfilPreferenceBusiness(businessContext);
			if (bMustReorg) {
				connectedProfil.getRights().put("mustDoReorg", "1");
			} else {
				// Vérification si mot de passe expiré
				if (!isAdmin && connectedProfil.getProfilID() != null && profilPreferenceBusiness.mustChangePassword(connectedProfil.getProfilID())) {
					connectedProfil.getRights().put("mustChangePassword", "1");
				}

				// Démarrage du scheduler
				if (!schemaContext.getQuartz().isSchedulerStarted())
				{
					schemaContext.getQuartz().startScheduler();
				}

				// Pour mettre à jour la skin avec la première récupérée si nécssaire
				CxsSkinBusiness cxsSkinBusiness = new CxsSkinBusiness(businessContext);
				// ID de la skin sélectionnée
				String skinId = connectedProfil.getRoleConfig("cxf.look.skin");
				connectedProfil.setSkinMap(cxsSkinBusiness.getCurentSkinMap(skinId == null ? null : Integer.valueOf(skinId)));
				
				// Mise à jour de la configuration mail
				if(connectedProfil.getProfilID() != null) {
					// A profile-specific mail configuration replaces the session's. composeMailUrl
					// is then read through the business context, after that replacement.
					CxfMailConfig profilMailConfig = profilPreferenceBusiness.getProfilMailConfig(connectedProfil.getProfilID());
					if (profilMailConfig != null)
					{
						sessionContext.setMailConfig(profilMailConfig);
					}
				}

				// Définition de l'url de compose mail
				connectedProfil.getRights().put("composeMailUrl", businessContext.getMailConfig().getComposeMailURL());

				connectedProfil.getRights().put("cxf.profil.showFavBar", profilPreferenceBusiness.getShowFavoriBar()+"");
				// Pour le LOOK, ajout de la configuration de rôle avec la liste des skins et la skin du profil
				CxfRoleConfigurations.addConfiguration(new CxfRoleConfigurationInfo().setKey("cxf.look.skin").setValuesMap(cxsSkinBusiness.getAllSkins()).setValue(skinId == null ? null : skinId.toString()));
			}

			// Trace de la connexion si nouvelle connexion différente du WSREST
			if (isNewLogon && (!CxfServerConfig.getInstance().isSAAS() || !theLogonID.startsWith("WSREST."))) 
			{
				CxsProfilConnexionInfo connectionInfo = (new CxsProfilConnexionBusiness(businessContext)).traceLogon(theLogonID, bMustReorg);
				sessionContext.setConnectionID(connectionInfo.getId());
				connectedProfil.setConnectionID(connectionInfo.getId());
			}

			// Connaissance du mode SAAS par le profil
			connectedProfil.setSaas(CxfServerConfig.getInstance().isSAAS());

			// Called last, so the extension sees the profile's final rights, modules, flags and
			// connection ID.
			CxfBusinessExtensionFactory.get(IBusinessExtensionLogonLogout.class).doAfterLogon(sessionContext);

			return sessionContext;
		} catch (Exception ex) {
			logger.error("[logon] " + ex.getMessage());
			// A CxfAuthenticationException passes through unchanged. Anything else is first
			// reduced by convertToCxfException, and only its message is kept.
			throw (ex instanceof CxfAuthenticationException ? (CxfAuthenticationException)ex : new CxfAuthenticationException(convertToCxfException(ex).getMessage()));
		}
	}

	/**
	 * Returns a CxfException as it is. Any other exception becomes a new CxfException carrying its
	 * cause's message when there is a cause, else its own message.
	 */
	private static CxfException convertToCxfException(Exception ex) {
		return ex instanceof CxfException ? (CxfException)ex : 
			new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
	}

	/**
	 * Enregistrement d'un échec de connexion, avec blocage si le nombre maximum d'échecs est atteint
	 * @throws CxfException
	 */
	public static void recordLoginFailedAttempt(final CxfJPA jpa, final Integer profilId) throws CxfException {

		if (logger.isDebugEnabled()) {
			logger.debug("[recordLoginFailedAttempt]");
		}

		// The calendar is moved five minutes back, to the start of the standby window. Every
		// comparison below is against this instant, not against now.
		Calendar calendar = Calendar.getInstance();
		//Mise à jour de la calendar avec les minutes passées
		calendar.add(Calendar.MINUTE, - AUTH_STANDBY_MINUTES);


		Date lastAccessDate = getLastAccessDate(jpa, profilId);

	    int failedLoginAttempts = getFailedLoginAttempts(jpa, profilId);

	    // Refuses only when at least three failures are recorded and the last access is inside the
	    // window. It throws before updating anything, so waiting does not restart the delay. For
	    // example a last access two minutes ago leaves 180 seconds, shown as "3:00"; 125 seconds
	    // shows as "2:05".
	    if(failedLoginAttempts >= AUTH_MAX_FAILURES && lastAccessDate != null){
	    	//calcul du temps restant en secondes
	    	int secondsToWait = (int) ((lastAccessDate.getTime() - calendar.getTime().getTime())/1000);
	    	//calcul des minutes + on rajoute le "0" si le nombre de secondes est <= à 9
	    	String timeToWait = (secondsToWait / 60)+":"+ ( (secondsToWait % 60) >9?"":"0") +(secondsToWait % 60);

	    	//blocage tant que le délai d'attente depuis le dernier accès n'est pas écoulé
	    	if(calendar.getTime().before(lastAccessDate)){
	    		throw new CxfException("Maximum failed login attempts reached !<br>Wait " + timeToWait + " before a new login !");
	    	}
	    }
		try {
			jpa.beginTransaction();
			//si pas d'ancienne date d'accès ou si la date du nombre de minutes d'attente à retirer à la date actuelle succède à la date lastAccessDate
			if(lastAccessDate == null || calendar.getTime().after(lastAccessDate)){
				setFailedLoginAttempts(jpa, profilId, 1);
			}else{
				setFailedLoginAttempts(jpa, profilId, failedLoginAttempts + 1);
			}
			// The window for the next attempt is measured from this new time.
			setLastAccessDate(jpa, profilId, Calendar.getInstance().getTime());
			jpa.commitTransaction();
		} catch (Exception ex) {
			logger.error("[recordLoginFailedAttempt] " + ex.getMessage());
			jpa.rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Récupération de la date du dernier accès.
	 * @throws CxfException
	 */
	private static Date getLastAccessDate(final CxfJPA jpa, final Integer profilId) throws CxfException {

		// The time is stored as epoch milliseconds in the preference row of type -1 keyed
		// "cxf.auth.lastAccessDate". A missing row or an unparsable value gives null, which the
		// caller treats as no previous access.
		try {
			Query objQuery = jpa.getEM().createQuery("Select obj.prefValue from CxsProfilPreferenceInfo obj"
				+ " where obj.type=" + -1
				+ " and obj.profilID=" + profilId
				+ " and obj.prefID='" + "cxf.auth.lastAccessDate" + "'");
			objQuery.setMaxResults(1);
			String prefValue = (String) objQuery.getSingleResult();
			return new Date(Long.valueOf(prefValue));
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Mise à jour de la date du dernier accès.
	 */
	private static void setLastAccessDate(final CxfJPA jpa, final Integer profilId, final Date date) throws CxfException {
		// Updates the existing row, or persists a new one when the query finds none. Any other
		// exception rolls back the transaction and the method returns normally.
		jpa.beginTransaction();
		try {
			Query objQuery = jpa.getEM().createQuery("Select obj from CxsProfilPreferenceInfo obj"
				+ " where obj.type=" + -1
				+ " and obj.profilID=" + profilId
				+ " and obj.prefID='" + "cxf.auth.lastAccessDate" + "'");
			objQuery.setMaxResults(1);
			try {
				CxsProfilPreferenceInfo prefInfo = (CxsProfilPreferenceInfo)objQuery.getSingleResult();
				prefInfo.setPrefValue(String.valueOf(date.getTime()));
				jpa.getEM().merge(prefInfo);
			} catch (NoResultException e) {
				CxsProfilPreferenceInfo prefInfo = new CxsProfilPreferenceInfo();
				prefInfo.setProfilID(profilId);
				prefInfo.setType(-1);
				prefInfo.setPrefID("cxf.auth.lastAccessDate");
				prefInfo.setPrefValue(String.valueOf(date.getTime()));
				jpa.getEM().persist(prefInfo);
			}
			jpa.commitTransaction();
		} catch (Exception e) {
			jpa.rollbackTransaction();
		}
	}

	/**
	 * Récupération du nombre d'échecs de connexion
	 * @throws CxfException
	 */
	private static int getFailedLoginAttempts(final CxfJPA jpa, final Integer profilId) throws CxfException {
		// Reads the count from the preference row keyed "cxf.auth.failedLoginAttempts". A missing
		// row or an unparsable value gives 0.
		try {
			Query objQuery = jpa.getEM().createQuery("Select obj.prefValue from CxsProfilPreferenceInfo obj"
				+ " where obj.type=" + -1
				+ " and obj.profilID=" + profilId
				+ " and obj.prefID='" + "cxf.auth.failedLoginAttempts" + "'");
			objQuery.setMaxResults(1);
			String prefValue = (String) objQuery.getSingleResult();
			return Integer.valueOf(prefValue);
		} catch (Exception e) {}
		return 0;
	}

	/**
	 * Mise à jour du nombre d'échecs de connexion
	 */
	public static void setFailedLoginAttempts(final CxfJPA jpa, final Integer profilId, final int attempts) throws CxfException {
		// Public, so callers can also set the count directly, for example back to a low value. It
		// stores the value the same way as setLastAccessDate: update when found, persist when
		// absent, roll back without rethrowing on other errors.
		jpa.beginTransaction();
		try {
			Query objQuery = jpa.getEM().createQuery("Select obj from CxsProfilPreferenceInfo obj"
				+ " where obj.type=" + -1
				+ " and obj.profilID=" + profilId
				+ " and obj.prefID='" + "cxf.auth.failedLoginAttempts" + "'");
			objQuery.setMaxResults(1);
			try {
				CxsProfilPreferenceInfo prefInfo = (CxsProfilPreferenceInfo)objQuery.getSingleResult();
				prefInfo.setPrefValue(Long.toString(attempts));
				jpa.getEM().merge(prefInfo);
			} catch (NoResultException e) {
				CxsProfilPreferenceInfo prefInfo = new CxsProfilPreferenceInfo();
				prefInfo.setProfilID(profilId);
				prefInfo.setType(-1);
				prefInfo.setPrefID("cxf.auth.failedLoginAttempts");
				prefInfo.setPrefValue(Long.toString(attempts));
				jpa.getEM().persist(prefInfo);
			}
			jpa.commitTransaction();
		} catch (Exception e) {
			jpa.rollbackTransaction();
		}
	}


	/**
	 * Création de l'admin implanté en dur basé sur un CxuProfilInfo
	 * 
	 * @param adminLogonID
	 */
	public static CxuProfilInfo createAdminProfil(String adminLogonID) {
		// Built with a null profile ID, user ID -1 and user type 0. Its rights are seeded by
		// CxsProfilBusiness.addRightsForTempContext, and logon adds more afterwards.
		CxuProfilInfo newProfil = new CxuProfilInfo(null, adminLogonID, -1, 0);

		newProfil.setNom("Administrator");
		newProfil.setPrenom("");
		newProfil.setCompany("Sample Software");

		CxsProfilBusiness.addRightsForTempContext(newProfil.getRights());

		return newProfil;
	}

	public static CxuProfilInfo createWebServiceProfil() {
		// In-memory profile under the logon "admin" named WSREST, with the same ID values and
		// rights seeding as createAdminProfil.
		CxuProfilInfo newProfil = new CxuProfilInfo(null, "admin", -1, 0);

		newProfil.setNom("WSREST");
		newProfil.setPrenom("WSREST");
		newProfil.setCompany("Sample Software");

		CxsProfilBusiness.addRightsForTempContext(newProfil.getRights());

		return newProfil;
	}

	public static CxuProfilInfo createSchedulerProfil() {
		// Same construction as createWebServiceProfil but named SCHEDULER.
		CxuProfilInfo newProfil = new CxuProfilInfo(null, "admin", -1, 0);

		newProfil.setNom("SCHEDULER");
		newProfil.setPrenom("SCHEDULER");
		newProfil.setCompany("Sample Software");

		CxsProfilBusiness.addRightsForTempContext(newProfil.getRights());

		return newProfil;
	}

}
