package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsApplicationConfigDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationConfig;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.LiquibaseUtils;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.CxfApplicationConfigurations;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Business object for key/value configuration rows stored in the database, and the entry point for
 * the maintenance procedures listed below.
 */
public class CxsApplicationConfigBusiness extends CxfBaseBusiness<CxsApplicationConfigInfo> implements CxsApplicationConfigDAO {

	protected static Logger logger = Logger.getLogger(CxsApplicationConfigBusiness.class);
	
	// Identifiants des procédures de maintenance
	public final static Integer PROCEDURE_VERIF_INDEX = 0;
	/**
	 * The identifiers below are the keys returned by getMaintenanceProcedures and accepted by
	 * executeMaintenanceProcedure, so a value must not be reused for two procedures.
	 */
	public final static Integer PROCEDURE_INIT_NUM_AUTO = 1;
	public final static Integer PROCEDURE_UPDATE_NEXT_IDS = 2;
	public final static Integer PROCEDURE_REINIT_DBCHANGELOG = 3;
	public final static Integer PROCEDURE_SER_CALC_HIERARCHY = 4;
	public final static Integer PROCEDURE_PREF_STAT_REORG = 5;
	public final static Integer PROCEDURE_ALERT_VERIF_COHERENCE = 6;
	
	/**
	 * Constructeur
	 * @param context CxfBusinessContext
	 */
	public CxsApplicationConfigBusiness(CxfBusinessContext context) {
		super(context, CxsApplicationConfigInfo.class);
	}
	
	/**
	 * @see CxsApplicationConfigDAO#testDefaultAdmin()
	 */
	@Override
	public void testDefaultAdmin() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[testDefaultAdmin]");
		
		// On controle que la donnée disableAdmin existe
		// Cette donnée peut ne pas exister si on n'a pas chargé la liste des valeurs. Il faut dans ce cas laisser
		// la connexion existante sinon l'application reste bloquée.
		CxsApplicationConfigInfo defaultAdminConfig = getFirst(new CxfCriteriaInfo("key", "cxf.auth.disableAdmin"));
		// A missing key means the value list was never loaded. Refusing the connection in that
		// case would lock everyone out, so the login is allowed through.
		if (defaultAdminConfig == null)
			return;
		
		// Si admin est desactivé on vérifie et s'il y a des admins on refuse la connexion
		if (("1".equalsIgnoreCase(defaultAdminConfig.getValue())) || ("true".equalsIgnoreCase(defaultAdminConfig.getValue())) || ("yes".equalsIgnoreCase(defaultAdminConfig.getValue()))) {
			// The login is refused while at least one admin profile still exists.
			if (new CxsProfilBusiness(getBusinessContext()).countAdmins() != 0)
				throw new CxfException(getTraduct().getString("connection.connectAdminDisable"));
		}
	}
	
	/**
	 * @see CxsApplicationConfigDAO#getAllValues()
	 */
	@Override
	public Map<String, CxfApplicationConfigurationInfo> getAllValues() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getAllValues]");
		
		// Liste des valeurs par défaut
		Map<String, CxfApplicationConfigurationInfo> result = CxfApplicationConfigurations.getDefaultConfigurations();
		try {
			// Chargement des données définies en BD
			CxfApplicationConfigurationInfo appConfigurationInfo = null;
			for (CxsApplicationConfigInfo cxfConfig : getList()) {
				appConfigurationInfo = result.get(cxfConfig.getKey());
				// Database keys with no matching default are ignored, so only keys declared among
				// the defaults are returned.
				if (appConfigurationInfo != null)
					appConfigurationInfo.setValue(cxfConfig.getValue());
			}
		
		} catch (Exception ex) {
			logger.error("[getAllValues] "+ex.getMessage());
			throw convertToCxfException(ex);
		}
		
		return result;
	}
	
	/**
	 * @see CxsApplicationConfigDAO#getValuesFor(String)
	 */
	@Override
	public Map<String, CxfApplicationConfigurationInfo> getValuesFor(String objectName) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getValuesFor] "+objectName);
		
		// Liste des valeurs par défaut
		Map<String, CxfApplicationConfigurationInfo> result = CxfApplicationConfigurations.getDefaultConfigurations("ac."+objectName);
		try {
			// Chargement des données définies en BD
			CxfApplicationConfigurationInfo appConfigurationInfo = null;
			for (CxsApplicationConfigInfo cxfConfig : getList(CxfCriteriaInfo.createStartsWith("key", "ac."+objectName))) {
				appConfigurationInfo = result.get(cxfConfig.getKey());
				if (appConfigurationInfo != null)
					appConfigurationInfo.setValue(cxfConfig.getValue());
			}
		
		} catch (Exception ex) {
			logger.error("[getValuesFor] "+ex.getMessage());
			throw convertToCxfException(ex);
		}
		
		return result;
	}
	
	/**
	 * @see CxsApplicationConfigDAO#saveAllValues(Map<String, String>)
	 */
	@Override
	public void saveAllValues(Map<String, String> allValues) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[saveAllValues]");
		
		try {
			// Updates and inserts share one transaction, so a failure rolls back every change made
			// by this call.
			beginTransaction();
			
			// Chargement des données existantes
			List<CxsApplicationConfigInfo> dbValues = getList();
			if (dbValues != null) {
				List<String> changedFields = new ArrayList<String>();
				// Only the value column is written, which leaves the other fields of the existing
				// rows untouched.
				changedFields.add("value");
				
				CxsApplicationConfigInfo appConfigInfo = null;
				for (Iterator<CxsApplicationConfigInfo> it = dbValues.iterator(); it.hasNext();) {
					appConfigInfo = it.next();
					
					// Si la donnée existe ok on la met à jour
					if (allValues.containsKey(appConfigInfo.getKey())) {
						appConfigInfo.setValue(allValues.get(appConfigInfo.getKey()));
						update(appConfigInfo, changedFields);
						
						// The caller's map is modified: keys that were already stored are removed.
						// Whatever is left afterwards is inserted as new rows.
						allValues.remove(appConfigInfo.getKey());
					}
				}
			}
			
			// Ensuite on ajoute les nouvelles données s'il en reste
			CxsApplicationConfigInfo appConfigInfo = null;
			// The entries in the map that remain here are keys with no existing row. An empty map
			// inserts nothing.
			for (String key : allValues.keySet()) {
				appConfigInfo = new CxsApplicationConfigInfo();
				appConfigInfo.setKey(key);
				appConfigInfo.setValue(allValues.get(key));
				
				add(appConfigInfo);
			}
			
			commitTransaction();
		
		} catch (Exception ex) {
			logger.error("[saveAllValues] "+ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
	
	/**
	 * Retourne la stratégie de mot de passe ("0;" si elle n'est pas définie)
	 * @return String
	 * @throws CxfException
	 */
	public String getPasswordStrategyValue() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getPasswordStrategyValue]");
		
		CxsApplicationConfigInfo pwdInfo = getFirst(new CxfCriteriaInfo("key", "cxf.auth.passwordStrategy"));
		// A missing configuration returns "0;", and callers must handle that default format.
		if (pwdInfo == null)
			return "0;";
		
		return pwdInfo.getValue();
	}
	
	/**
	 * Initialise les tables passées en paramètre à partir des fichiers SQL associés
	 * @param initTables List<String>
	 * @throws CxfException
	 */
	public void initTables(List<String> initTables) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[initTables]");
		
		if (initTables == null)
			return;
		
		try {
			// On commence par vérifier si les tables sont vides
			StringBuffer xmlChanges = new StringBuffer();
			for (String strTables : initTables) {
				// Each entry is a comma-separated group of object names. The same string is the
				// lookup key into CxfSharedUtils.getInitTables().
				String[] arrTables = strTables.split(",");
				for (String objectName : arrTables) {
					CxfBaseBusiness businessObject = (CxfBaseBusiness)getCachedBusinessObject(objectName);
					// The whole initialisation is refused if any table in any group already holds
					// rows. This check runs before any SQL file is applied.
					if ((businessObject != null) && (businessObject.count().intValue() > 0))
						throw new CxfException(getTraduct().getString("errors.tableIsNotEmpty", getTraduct().getString(objectName)));
				}
				// The group must have an entry in getInitTables(), otherwise get returns null and
				// split throws.
				String[] arrFiles = CxfSharedUtils.getInitTables().get(strTables).split(",");
				for (String sqlFile : arrFiles) {
					xmlChanges.append("<sqlFile encoding=\"UTF-8\" path=\"");
					xmlChanges.append(sqlFile);
					xmlChanges.append("\"/>\n");
				}
				
			}
			
			// Puis on utilise liquibase pour insérer les données
			getJPA().close();
			LiquibaseUtils.doUpgrade(getSessionContext().getSchemaContext(), getAppConfig(), xmlChanges.toString());
			startNewTransaction();
			
			// Update des compteurs
			new CxsApplicationVersionBusiness(getBusinessContext()).updateNextIDs();
		
		} catch (Exception ex) {
			logger.error("[initTables] "+ex.getMessage());
			throw convertToCxfException(ex);
		}
	}
	
	/**
	 * Retourne la clé d'activation de la licence
	 * @return CxsApplicationConfigInfo
	 * @throws CxfException
	 */
	public CxsApplicationConfigInfo getActivationKey() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getActivationKey]");
		
		return getByKey("cxf.license.activationKey");
	}
	
	/**
	 * Retourne la donnée de configuration correspondant à la clé
	 * @param key String
	 * @return CxsApplicationConfigInfo
	 * @throws CxfException
	 */
	public CxsApplicationConfigInfo getByKey(String key) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getByKey]");
		
		return getFirst(new CxfCriteriaBuilder("key", key));
	}
	
	/**
	 * Détermine si la clé dont le nom est passé en paramètre est à "1". <br>
	 * Si la clé n'existe pas en base de données, elle n'est pas définie et donc vaut "0". <br>
	 * Exemple: disableRegExpEmail = false signifie que l'expression régulière est activée. <br>
	 * Si la clé n'existe pas en base, c'set egalement qu'elle n'est pas à "1", donc vaut 0.
	 * @param key String nom
	 * @return boolean
	 * @throws CxfException
	 */
	public boolean isKeySet(String key) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[isKeySet]");

		// Trois cas possibles : où l'on ne demande pas DisableXXX.1, où l'on la demande, et où elle pourrait ne pas exister en base.
		// Si la clé est XXX.1, on recherche simplement XXX.
		String searchKey = key;
		// A key ending in ".1" is looked up without that suffix. For example, "disableX.1"
		// searches for "disableX".
		if (key.endsWith(".1"))
			searchKey = key.substring(0, key.length() - 2);

		// Si le résultat n'existe pas en base et qu'on a fait une recherche de XXX.1, il s'agit en fait de la recherche de DisableXXX,
		// donc par définition vrai (1). Plus généralement, si la clé n'existe pas en base, elle renvoie le résultat souhaité, par
		// exemple, la clé DisableRegExpEmail n'étant pas en base, elle ne désactive donc pas la Regular Expression, c'est à dire
		// que l'on souhaite la vérifier par la suite.
		CxsApplicationConfigInfo result = getFirst(new CxfCriteriaBuilder("key", searchKey));
		if (result == null)
			return key.endsWith(".1");

		// Only the exact string "1" counts as set. "true" and "yes" do not, unlike
		// testDefaultAdmin.
		return "1".equals(result.getValue());
	}
	
	/**
	 * Retourne la liste des procédures de maintenance disponibles
	 * @return Map<Integer, String>
	 * @throws CxfException
	 */
	public Map<Integer, String> getMaintenanceProcedures() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getMaintenanceProcedures]");
		
		// These are the built-in procedures. The extension below may add more entries or overwrite
		// them in the same map.
		Map<Integer, String> procedures = new HashMap<Integer, String>();
		procedures.put(PROCEDURE_INIT_NUM_AUTO, getTraduct().getString("maintenance.initNumAuto"));
		procedures.put(PROCEDURE_REINIT_DBCHANGELOG, getTraduct().getString("maintenance.reInitDBChangeLog"));
		procedures.put(PROCEDURE_UPDATE_NEXT_IDS, getTraduct().getString("maintenance.updateNextIDs"));
		procedures.put(PROCEDURE_VERIF_INDEX, getTraduct().getString("maintenance.verifIndexes"));
		procedures.put(PROCEDURE_SER_CALC_HIERARCHY, getTraduct().getString("maintenance.serviceCalcHierarchy"));
		procedures.put(PROCEDURE_PREF_STAT_REORG, getTraduct().getString("maintenance.prefStatReorg"));
		procedures.put(PROCEDURE_ALERT_VERIF_COHERENCE, getTraduct().getString("maintenance.alert.verifCoherence"));
		
		// Ajout des procédures BD métier si nécessaire
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationConfig.class))
			(CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationConfig.class)).addMaintenanceProcedures(procedures, getBusinessContext());
		
		return procedures;
	}
	
	/**
	 * Exécute la procédure de maintenance dont l'identifiant est passé en paramètre
	 * @param procedureId Integer
	 * @return Map<String, String>
	 * @throws CxfException
	 */
	public Map<String, String> executeMaintenanceProcedure(Integer procedureId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[executeMaintenanceProcedure]");
		
		if (procedureId == null)
			return null;
		
		// The progress indicator is reset in the finally block, even when a procedure throws.
		setWorkProgress("executeMaintenanceProcedure", 0);
		try {
			
			if (PROCEDURE_INIT_NUM_AUTO.equals(procedureId)) {
				new CxsNumerotationAutoBusiness(getBusinessContext()).initAllNumAutoFields();
				return null;
			}
			else if (PROCEDURE_REINIT_DBCHANGELOG.equals(procedureId)) {
				reinitDBChangeLog();
				return null;
			}
			else if (PROCEDURE_UPDATE_NEXT_IDS.equals(procedureId)) {
				new CxsApplicationVersionBusiness(getBusinessContext()).updateNextIDs();
				return null;
			}
			else if (PROCEDURE_VERIF_INDEX.equals(procedureId)) {
				// This is the only built-in procedure that returns a result map. The others return
				// null.
				return new CxsApplicationVersionBusiness(getBusinessContext()).verifIndexes();
			}
			else if (PROCEDURE_SER_CALC_HIERARCHY.equals(procedureId)) {
				new CxsServiceBusiness(getBusinessContext()).calculHierarchy();
				return null;
			}
			else if (PROCEDURE_PREF_STAT_REORG.equals(procedureId)) {
				new CxsProfilPreferenceBusiness(getBusinessContext()).reorgStatistiques();
				return null;
			}
			else if (PROCEDURE_ALERT_VERIF_COHERENCE.equals(procedureId)) {
				new CxsAlertBusiness(getBusinessContext()).verifCoherence();
				return null;
			}
			else if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationConfig.class)) {
				return (CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationConfig.class)).executeMaintenanceProcedure(procedureId, getBusinessContext());
			}
			
		} finally {
			clearWorkProgress("executeMaintenanceProcedure");
		}
		
		return null;
	}
	
	/**
	 * Réinitialise la table databasechangelog afin de pouvoir utiliser liquibase comme pour une nouvelle base
	 * @throws CxfException
	 */
	private void reinitDBChangeLog() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[reinitDBChangeLog]");
		try {
			// forceLastReorg and the delete run in the same transaction, so either both take
			// effect or neither does.
			beginTransaction();
			
			// On force la prochaine réorganisation
			new CxsApplicationVersionBusiness(getBusinessContext()).forceLastReorg();
			
			// On efface la table de log
			getEM().createNativeQuery("Delete from databasechangelog").executeUpdate();
			
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[reinitDBChangeLog] "+ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
}
