/*
 * Hands out business-layer objects to the web tier, through one static getter per entity plus a
 * lookup by name. Each getter first asks the CxfServerConfig singleton whether mocks are in use,
 * and returns null if so. Otherwise it builds a new business instance around a fresh context that
 * CxfWebUtils derives from the caller's HttpSession, and returns it typed as the matching DAO
 * interface. getByObjectName turns a string such as "cxsRegle" into a getter name, finds that
 * public static getter by reflection and invokes it. Nothing is cached between calls except the
 * logger, so every successful call yields a new object.
 */
package com.jalreria.framework.web;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsAdresseBusiness;
import com.jalreria.framework.business.CxsAgenceBusiness;
import com.jalreria.framework.business.CxsAlertBusiness;
import com.jalreria.framework.business.CxsAlertGeneratorBusiness;
import com.jalreria.framework.business.CxsApplicationConfigBusiness;
import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.business.CxsApplicationLicenseTraceBusiness;
import com.jalreria.framework.business.CxsApplicationVersionBusiness;
import com.jalreria.framework.business.CxsBatimentBusiness;
import com.jalreria.framework.business.CxsBatimentTypeBusiness;
import com.jalreria.framework.business.CxsCompteurBusiness;
import com.jalreria.framework.business.CxsConcurrencyBusiness;
import com.jalreria.framework.business.CxsCountryBusiness;
import com.jalreria.framework.business.CxsCustomAttributeBusiness;
import com.jalreria.framework.business.CxsCustomAttributeValueBusiness;
import com.jalreria.framework.business.CxsCustomDBChangesBusiness;
import com.jalreria.framework.business.CxsCustomFieldBusiness;
import com.jalreria.framework.business.CxsCustomMenuBusiness;
import com.jalreria.framework.business.CxsCustomScreenBusiness;
import com.jalreria.framework.business.CxsCustomTableBusiness;
import com.jalreria.framework.business.CxsDocumentTypeBusiness;
import com.jalreria.framework.business.CxsExportBusiness;
import com.jalreria.framework.business.CxsExportDetailBusiness;
import com.jalreria.framework.business.CxsFonctionUtiBusiness;
import com.jalreria.framework.business.CxsGroupeTypeBusiness;
import com.jalreria.framework.business.CxsGroupeUtilisateurBusiness;
import com.jalreria.framework.business.CxsHtmlBusiness;
import com.jalreria.framework.business.CxsImportBusiness;
import com.jalreria.framework.business.CxsImportDetailBusiness;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.business.CxsLocalBusiness;
import com.jalreria.framework.business.CxsLocalTypeBusiness;
import com.jalreria.framework.business.CxsMailTypeBusiness;
import com.jalreria.framework.business.CxsNumerotationAutoBusiness;
import com.jalreria.framework.business.CxsOverridesBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsProfilConnexionBusiness;
import com.jalreria.framework.business.CxsRegionBusiness;
import com.jalreria.framework.business.CxsRegleBusiness;
import com.jalreria.framework.business.CxsRegleDetailBusiness;
import com.jalreria.framework.business.CxsReportBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.CxsServiceBusiness;
import com.jalreria.framework.business.CxsSiteBusiness;
import com.jalreria.framework.business.CxsSkinBusiness;
import com.jalreria.framework.business.CxsSocieteBusiness;
import com.jalreria.framework.business.CxsStateBusiness;
import com.jalreria.framework.business.CxsUniversBusiness;
import com.jalreria.framework.business.CxsUpdateGroupBusiness;
import com.jalreria.framework.business.CxsUpdateGroupDetailBusiness;
import com.jalreria.framework.business.CxsUtilisateurBusiness;
import com.jalreria.framework.business.dao.CxsAdresseDAO;
import com.jalreria.framework.business.dao.CxsAgenceDAO;
import com.jalreria.framework.business.dao.CxsAlertDAO;
import com.jalreria.framework.business.dao.CxsAlertGeneratorDAO;
import com.jalreria.framework.business.dao.CxsApplicationConfigDAO;
import com.jalreria.framework.business.dao.CxsApplicationLicenseDAO;
import com.jalreria.framework.business.dao.CxsApplicationLicenseTraceDAO;
import com.jalreria.framework.business.dao.CxsApplicationVersionDAO;
import com.jalreria.framework.business.dao.CxsBatimentDAO;
import com.jalreria.framework.business.dao.CxsBatimentTypeDAO;
import com.jalreria.framework.business.dao.CxsCompteurDAO;
import com.jalreria.framework.business.dao.CxsConcurrencyDAO;
import com.jalreria.framework.business.dao.CxsCountryDAO;
import com.jalreria.framework.business.dao.CxsCustomAttributeDAO;
import com.jalreria.framework.business.dao.CxsCustomAttributeValueDAO;
import com.jalreria.framework.business.dao.CxsCustomDBChangesDAO;
import com.jalreria.framework.business.dao.CxsCustomFieldDAO;
import com.jalreria.framework.business.dao.CxsCustomMenuDAO;
import com.jalreria.framework.business.dao.CxsCustomScreenDAO;
import com.jalreria.framework.business.dao.CxsCustomTableDAO;
import com.jalreria.framework.business.dao.CxsDocumentTypeDAO;
import com.jalreria.framework.business.dao.CxsExportDAO;
import com.jalreria.framework.business.dao.CxsExportDetailDAO;
import com.jalreria.framework.business.dao.CxsFonctionUtiDAO;
import com.jalreria.framework.business.dao.CxsGroupeTypeDAO;
import com.jalreria.framework.business.dao.CxsGroupeUtilisateurDAO;
import com.jalreria.framework.business.dao.CxsHtmlDAO;
import com.jalreria.framework.business.dao.CxsImportDAO;
import com.jalreria.framework.business.dao.CxsImportDetailDAO;
import com.jalreria.framework.business.dao.CxsInternationalizationDAO;
import com.jalreria.framework.business.dao.CxsLangueDAO;
import com.jalreria.framework.business.dao.CxsLocalDAO;
import com.jalreria.framework.business.dao.CxsLocalTypeDAO;
import com.jalreria.framework.business.dao.CxsMailTypeDAO;
import com.jalreria.framework.business.dao.CxsNumerotationAutoDAO;
import com.jalreria.framework.business.dao.CxsOverridesDAO;
import com.jalreria.framework.business.dao.CxsProfilConnexionDAO;
import com.jalreria.framework.business.dao.CxsProfilDAO;
import com.jalreria.framework.business.dao.CxsRegionDAO;
import com.jalreria.framework.business.dao.CxsRegleDAO;
import com.jalreria.framework.business.dao.CxsRegleDetailDAO;
import com.jalreria.framework.business.dao.CxsReportDAO;
import com.jalreria.framework.business.dao.CxsRoleDAO;
import com.jalreria.framework.business.dao.CxsServiceDAO;
import com.jalreria.framework.business.dao.CxsSiteDAO;
import com.jalreria.framework.business.dao.CxsSkinDAO;
import com.jalreria.framework.business.dao.CxsSocieteDAO;
import com.jalreria.framework.business.dao.CxsStateDAO;
import com.jalreria.framework.business.dao.CxsUniversDAO;
import com.jalreria.framework.business.dao.CxsUpdateGroupDAO;
import com.jalreria.framework.business.dao.CxsUpdateGroupDetailDAO;
import com.jalreria.framework.business.dao.CxsUtilisateurDAO;
import com.jalreria.framework.server.context.CxfServerConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * All members are static and there is no instance state, so callers use the class directly and
 * gain nothing from creating an instance.
 */
public class CxfBusinessFacade {

	/**
	 * Used by getByObjectName, which logs each lookup step at info level and each caught failure
	 * at warn level. Because it is protected and static, subclasses can log through the same
	 * logger.
	 */
	protected static Logger logger = Logger.getLogger(CxfBusinessFacade.class);

	/**
	 * Every getter below follows this shape. The declared return type is the DAO interface while
	 * the object built is the Business class, so the Business class must implement that interface
	 * for this to compile. The method name must be "get", then the capitalised object name, then
	 * "Business" for getByObjectName to reach it; here the object name is "cxsBatimentType" or
	 * "CxsBatimentType".
	 */
	public static CxsBatimentTypeDAO getCxsBatimentTypeBusiness(HttpSession session) {

		// The check runs before any context is built, so in mock mode the session is not used here
		// and the caller gets null. Every caller of these getters must handle that null.
		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		// A new context and a new business object are made on each call, so two calls with the
		// same session give two separate instances. A caller that wants one instance across
		// several operations must keep the one returned.
		return new CxsBatimentTypeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsApplicationLicenseTraceDAO getCxsApplicationLicenseTraceBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsApplicationLicenseTraceBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Reached by name only as "cxsRegleDetail" or "CxsRegleDetail". Names are matched in full, so
	 * this getter never collides with getCxsRegleBusiness below even though one name is a prefix
	 * of the other.
	 */
	public static CxsRegleDetailDAO getCxsRegleDetailBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsRegleDetailBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsRegleDAO getCxsRegleBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsRegleBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsUpdateGroupDAO getCxsUpdateGroupBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsUpdateGroupBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsUpdateGroupDetailDAO getCxsUpdateGroupDetailBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsUpdateGroupDetailBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Reached as "cxsExport"; the detail getter that follows needs "cxsExportDetail", because
	 * getMethod compares the whole name.
	 */
	public static CxsExportDAO getCxsExportBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsExportBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsExportDetailDAO getCxsExportDetailBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsExportDetailBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCompteurDAO getCxsCompteurBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCompteurBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsConcurrencyDAO getCxsConcurrencyBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsConcurrencyBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsGroupeTypeDAO getCxsGroupeTypeBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsGroupeTypeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsGroupeUtilisateurDAO getCxsGroupeUtilisateurBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsGroupeUtilisateurBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsReportDAO getCxsReportBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsReportBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsAlertGeneratorDAO getCxsAlertGeneratorBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsAlertGeneratorBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsUniversDAO getCxsUniversBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsUniversBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomAttributeValueDAO getCxsCustomAttributeValueBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomAttributeValueBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomAttributeDAO getCxsCustomAttributeBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomAttributeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomDBChangesDAO getCxsCustomDBChangesBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomDBChangesBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomFieldDAO getCxsCustomFieldBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomFieldBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomTableDAO getCxsCustomTableBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomTableBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsInternationalizationDAO getCxsInternationalizationBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsInternationalizationBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomMenuDAO getCxsCustomMenuBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomMenuBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsCustomScreenDAO getCxsCustomScreenBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCustomScreenBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsImportDAO getCxsImportBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsImportBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsImportDetailDAO getCxsImportDetailBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsImportDetailBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsApplicationLicenseDAO getCxsApplicationLicenseBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsApplicationLicenseBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsMailTypeDAO getCxsMailTypeBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsMailTypeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsAlertDAO getCxsAlertBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsAlertBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsNumerotationAutoDAO getCxsNumerotationAutoBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsNumerotationAutoBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsOverridesDAO getCxsOverridesBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsOverridesBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsDocumentTypeDAO getCxsDocumentTypeBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsDocumentTypeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsApplicationVersionDAO getCxsApplicationVersionBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsApplicationVersionBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsApplicationConfigDAO getCxsApplicationConfigBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsApplicationConfigBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsRoleDAO getCxsRoleBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsRoleBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsProfilConnexionDAO getCxsProfilConnexionBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsProfilConnexionBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsLangueDAO getCxsLangueBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsLangueBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsProfilDAO getCxsProfilBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsProfilBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Unlike the Cxs-prefixed getters, this name drops the prefix. getByObjectName therefore
	 * reaches it with "adresse", which gives getAdresseBusiness. The name "cxsAdresse" matches no
	 * method and yields null.
	 */
	public static CxsAdresseDAO getAdresseBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsAdresseBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Reached by the object name "country", following the same unprefixed naming as the address
	 * getter.
	 */
	public static CxsCountryDAO getCountryBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsCountryBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Reached by the object name "region".
	 */
	public static CxsRegionDAO getRegionBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsRegionBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * The method name says Departement but the object built is a CxsStateBusiness. getByObjectName
	 * must therefore be given "departement"; both "cxsState" and "state" match no getter and
	 * return null.
	 */
	public static CxsStateDAO getDepartementBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsStateBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsFonctionUtiDAO getCxsFonctionUtiBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsFonctionUtiBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsLocalDAO getCxsLocalBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsLocalBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsLocalTypeDAO getCxsLocalTypeBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsLocalTypeBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsBatimentDAO getCxsBatimentBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsBatimentBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsServiceDAO getCxsServiceBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsServiceBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Reached as "cxsUtilisateur". As with every getter here, the result is null in mock mode and
	 * a fresh instance otherwise.
	 */
	public static CxsUtilisateurDAO getCxsUtilisateurBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsUtilisateurBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsAgenceDAO getCxsAgenceBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsAgenceBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsSocieteDAO getCxsSocieteBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsSocieteBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsSiteDAO getCxsSiteBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsSiteBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	public static CxsSkinDAO getCxsSkinBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsSkinBusiness (CxfWebUtils.getNewBusinessContext(session));
	}

	/**
	 * Last getter. A new entity needs a public static getter of this same shape and naming before
	 * getByObjectName can return it.
	 */
	public static CxsHtmlDAO getCxsHtmlBusiness(HttpSession session) {

		if(CxfServerConfig.getInstance().isUseMocks()) return null;

		return new CxsHtmlBusiness (CxfWebUtils.getNewBusinessContext(session));
	}


	/**
	 * Resolves a business object by name at run time. It builds the getter name from objectName,
	 * looks up that public static method taking one HttpSession, invokes it and casts the result.
	 * It returns null when no getter matches, when the invoked getter throws, or when mocks are
	 * on, because the getter itself returns null and casting null succeeds. A null or empty
	 * objectName raises NullPointerException or StringIndexOutOfBoundsException. Neither of these,
	 * nor a ClassCastException from the cast, is among the caught exceptions, so they propagate to
	 * the caller.
	 */
	public static CxfBaseBusiness getByObjectName(String objectName, HttpSession session){

		try {

			// Only the first character is upper-cased and the rest is kept as given. So
			// "cxsRegleDetail" and "CxsRegleDetail" both give getCxsRegleDetailBusiness, while
			// "cxsregledetail" gives getCxsregledetailBusiness, which matches nothing because
			// method names are compared exactly.
			String methodName = "get"+objectName.substring(0,1).toUpperCase()+objectName.substring(1)+"Business";

			logger.info("[getByObjectName] Facade."+methodName);

			// Specifier les parametres de la fonction :
			Class<?> getBusinessMethodArgClass[] = new Class<?>[] {HttpSession.class};
			// The type array above must match the getters' single HttpSession parameter exactly
			// for getMethod to find them. This value array carries the caller's session unchanged
			// into the chosen getter, which passes it on to CxfWebUtils when mocks are off.
			Object getBusinessMethodArgValue[] = new Object[] {session};

			// Trouver la fonction dans la classe :
			Method getBusinessMethod = CxfBusinessFacade.class.getMethod(methodName, getBusinessMethodArgClass);

			// Reached only when a public method with exactly this name and one HttpSession
			// parameter exists. getMethod does not see non-public methods, so a private getter
			// with the right name would still end in NoSuchMethodException.
			logger.info("[getByObjectName] Method found");

			// Lancer la methode :
			Object businessObject = getBusinessMethod.invoke(null, getBusinessMethodArgValue);

			// invoke was given null as the target because every getter is static. The returned
			// object can itself be null in mock mode, and that case is still logged as ok.
			logger.info("[getByObjectName] invoke ok");

			// The getter's declared type is a DAO interface, so this cast succeeds only when the
			// built object also extends CxfBaseBusiness. A null result passes the cast and is
			// returned as null.
			return (CxfBaseBusiness)businessObject;

		} catch (NoSuchMethodException e) {
			// Logged as a warning and not rethrown. An unknown object name therefore ends in null,
			// and callers cannot tell it apart from mock mode except through the log.
			logger.warn("[getByObjectName] NoSuchMethodException "+e.getMessage());
		} catch (IllegalAccessException e) {
			// Logged and answered with null, the same as the other caught failures.
			logger.warn("[getByObjectName] IllegalAccessException "+e.getMessage());
		} catch (InvocationTargetException e) {
			// Wraps an exception thrown inside the getter, for example while building the context
			// or the business object. The log shows the wrapped exception's message rather than
			// the wrapper's, and no stack trace is logged.
			logger.warn("[getByObjectName] InvocationTargetException "+e.getTargetException().getMessage());
		}
		// Common exit for all three caught failures, so callers must check for null before using
		// the result.
		return null;
	}
}
