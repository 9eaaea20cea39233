/*
 * Records which framework and application versions a database was last upgraded to, one row per
 * upgrade with module, date, version and user. checkIfNewVersion compares the newest row of each
 * module with the running code and decides whether an upgrade is due, refusing when the database
 * is newer or the user is not an admin. doUpgrade realigns key counters, runs the Liquibase
 * migration, creates annotated indexes, refreshes roles, records the new versions, then runs
 * after-upgrade hooks. forceLastReorg deletes the current build's row so the next check asks for
 * the upgrade again.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsApplicationVersionDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.LiquibaseUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Query;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.Metamodel;

import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.helper.DatabaseTable;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.schemaframework.IndexDefinition;

/**
 * 
 * Gestion des versions du déploiement actuel Permet de savoir quel est la version du déploiement en cours
 *
 */
public class CxsApplicationVersionBusiness extends CxfBaseBusiness<CxsApplicationVersionInfo> implements CxsApplicationVersionDAO {
	protected static Logger logger = Logger.getLogger(CxsApplicationVersionBusiness.class);

	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsApplicationVersionBusiness(CxfBusinessContext context) {
		super(context, CxsApplicationVersionInfo.class);
	}

	/**
	 * Récupérer la dernière version du déploiement
	 * @param module le module en question
	 * @return la dernière version du déploiement
	 * @exception CxfException 
	 */
	public String getModuleVersion(String module) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getModuleVersion] for " + module);
		}
		// Rows are sorted newest date first, so the first match is the latest version recorded for
		// the module; a module with no row gives null, which callers read as never upgraded.
		CxsApplicationVersionInfo apvInfo = getFirst("date desc", new CxfCriteriaBuilder("module", module).get());
		if (apvInfo == null) {
			return null;
		}
		return apvInfo.getVersion();
	}

	/**
	 * Vérifier si nouvelle version
	 * @return true si nouvelle version
	 * @exception CxfException 
	 */
	@Override
	public boolean checkIfNewVersion() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[checkIfNewVersion]");
		}
		try {
			beginTransaction();
			String dbCxfVersion = null;
			String dbAppVersion = null;
			try {
				dbCxfVersion = getModuleVersion("JalreriaFramework");
				dbAppVersion = getModuleVersion(CxfSharedUtils.getApplicationID());
			} catch (Exception ex) {
				// A failing query whose message names APV_MODULE is taken as a database without
				// the versions table; both versions become the placeholder "V", which
				// compareVersions ranks below any longer version starting with V, so an upgrade is
				// requested.
				if (ex.getMessage().contains("APV_MODULE")) {
					// premiere connexion, la table des versions n'est pas existante
					dbCxfVersion = "V";
					dbAppVersion = "V";
				} else {
					throw convertToCxfException(ex);
				}
			}
			// A module with no recorded row cannot be compared: only an admin may proceed, and
			// true makes the caller run the upgrade.
			if ((dbCxfVersion == null) || (dbAppVersion == null)) {
				if (getProfil().isAdmin()) {
					commitTransaction();
					return true;					
				} else {
					throw new CxfAuthorizationException(getTraduct().getString("errors.reorgFirstConnection"));
				}
			} else {
				// Versions are compared part by part, the numbers as numbers: "V1.4.10" is newer
				// than "V1.4.8".
				String currentCxfVersion = "V1.4.8-r04";
				// A database newer than the running code, for either the framework or the
				// application, is refused for every profile.
				if (compareVersions(currentCxfVersion, dbCxfVersion) < 0) {
					throw new CxfAuthorizationException(getTraduct().getString("errors.reorgDBRecent"));
				} else if (compareVersions(CxfSharedUtils.getApplicationBuildID(), dbAppVersion) < 0) {
					throw new CxfAuthorizationException(getTraduct().getString("errors.reorgDBRecent"));
				} else if ((compareVersions(currentCxfVersion, dbCxfVersion) > 0) || (compareVersions(CxfSharedUtils.getApplicationBuildID(), dbAppVersion) > 0)) {
					if (getProfil().isAdmin()) {
						commitTransaction();
						return true;																											  
					} else {
						throw new CxfAuthorizationException(getTraduct().getString("errors.reorgNotAdmin"));
					}
				} else {
					commitTransaction();
					return false;
				}			
			}
		} catch (Exception ex) {
			// The authorization errors thrown above also land here, so every refusal is logged and
			// the transaction rolled back before the exception leaves.
			logger.error("[checkIfNewVersion] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Comparer deux versions partie par partie, les nombres comme des nombres ("V1.4.10-r01" après "V1.4.8-r04")
	 * @return négatif, zéro ou positif selon que version1 est plus ancienne, égale ou plus récente que version2
	 */
	private static int compareVersions(String version1, String version2) {
		// The lookarounds split at each boundary between a digit and a non-digit without dropping
		// characters: "V1.4.8-r04" becomes V, 1, ., 4, ., 8, -r, 04.
		String[] parts1 = version1.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		String[] parts2 = version2.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
			// Two digit runs compare by value, so "04" equals "4"; any other pair compares as text
			// by character codes.
			int cmp = parts1[i].matches("\\d+") && parts2[i].matches("\\d+") ? Long.compare(Long.parseLong(parts1[i]), Long.parseLong(parts2[i])) : parts1[i].compareTo(parts2[i]);
			if (cmp != 0) return cmp;
		}
		// When one list is a prefix of the other, the longer one is newer: "V" against "V1.0.65"
		// gives 1 minus 6 parts, a negative result.
		return parts1.length - parts2.length;
	}

	/**
	 * Effectuer la mise à jour
	 * @param servletPath le chemin de la servlet
	 * @exception CxfException 
	 */
	@Override
	public void doUpgrade(String servletPath) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doUpgrade]");
		}
		String dbCxfVersion = null;
		String dbAppVersion = null;
		try {
			updateNextIDs();
			new CxsNumerotationAutoBusiness(getBusinessContext()).initAllNumAutoFields();			
			// on ferme l'entity manager courant
			getJPA().close();
			// Effectuer la mise à jour de la BD
			LiquibaseUtils.doUpgrade(getSessionContext().getSchemaContext());
			startNewTransaction();
			
			// Per-index failures end up in the returned map, which is not read here, so they do
			// not stop the upgrade.
			verifIndexes();
			
			logger.info("[doUpgrade] begin trace upgrade");
			beginTransaction();
			CxsRoleBusiness businessRole = new CxsRoleBusiness(getBusinessContext());
			businessRole.majRoleAdmin();
			businessRole.majRolePortail();
			// The newest row of any module sets the starting point: no row leaves both versions
			// null, so both version rows are written and the hierarchy procedure is skipped; a
			// newest row without module means the placeholder "V".
			CxsApplicationVersionInfo lastRecordInfo = getFirst("date desc", null);
			if (lastRecordInfo != null) {
				if (CxfJavaUtils.isValeurVide(lastRecordInfo.getModule())) {
					// on est sur le premier reorg à partir de cxsApplicationVersion 
					dbCxfVersion = "V";
					dbAppVersion = "V";
				} else {
					dbCxfVersion = getModuleVersion("JalreriaFramework");
					dbAppVersion = getModuleVersion(CxfSharedUtils.getApplicationID());
				}
			}
			String currentCxfVersion = "V1.4.8-r04";
			// Exact text comparison: a framework row is added whenever the stored version differs
			// in any way, including when none was stored.
			if (!currentCxfVersion.equals(dbCxfVersion)) {
				CxsApplicationVersionInfo newRecordInfo = new CxsApplicationVersionInfo();
				newRecordInfo.setDate(getDateTimeFromServer());
				newRecordInfo.setModule("JalreriaFramework");
				newRecordInfo.setVersion(currentCxfVersion);
				newRecordInfo.setUser(getProfil().getCompleteName());
				add(newRecordInfo);
			}
			// The check uses the stored value, getApplicationBuildID, so a build is recorded once.
			if (!CxfSharedUtils.getApplicationBuildID().equals(dbAppVersion)) {
				CxsApplicationVersionInfo newRecordInfo = new CxsApplicationVersionInfo();
				newRecordInfo.setDate(getDateTimeFromServer());
				newRecordInfo.setModule(CxfSharedUtils.getApplicationID());
				newRecordInfo.setVersion(CxfSharedUtils.getApplicationBuildID());
				newRecordInfo.setUser(getProfil().getCompleteName());
				add(newRecordInfo);
			}
			// Role updates and version rows commit together; a failure in this block rolls back
			// and leaves doUpgrade with an exception, skipping the hooks below.
			commitTransaction();
			logger.info("[doUpgrade] succeded");
		} catch (Exception ex) {
			logger.error("[doUpgrade] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		// The hooks run only after the versions are committed; their failures only log a warning,
		// so the upgrade still counts as done.
		try {
			getSchemaContext().doAfterUpgrade(getBusinessContext());
			// The hierarchy procedure runs only when upgrading from a database older than V1.0.65,
			// compared part by part.
			if ((dbCxfVersion != null) && compareVersions(dbCxfVersion, "V1.0.65") < 0) {
				new CxsApplicationConfigBusiness(getBusinessContext()).executeMaintenanceProcedure(CxsApplicationConfigBusiness.PROCEDURE_SER_CALC_HIERARCHY);
			}
			if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationVersion.class)) {
				CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationVersion.class).doAfterUpgrade(getBusinessContext());												
			}
		} catch (Exception ex) {
			logger.warn("[doUpgrade] !!!!!!!!!!!!!!!!!!!!! maintenance procedure not finished !!!!!!!!!!!!!!!!!!!!! " + ex.getMessage());
		}
	}

	/**
	 * Mettre à jour les ID
	 * @exception CxfException 
	 */
	@Override
	public void updateNextIDs() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[updateNextIDs]");
		}
		try {
			XMLTable tableXML;
			XMLTableField fieldXML;
			for (XMLTable table : getSessionContext().getSchemaContext().getDatabaseConfig().getTables()) {
				tableXML = table; 
				fieldXML = tableXML.getField("id");
				// Only tables whose configured id field has type integer get a counter update.
				if ((fieldXML != null) && "integer".equals(fieldXML.getType())) {
					updateNextId(tableXML.getObjName());
				}
			}
		} catch (Exception ex) {
			logger.error("[updateNextIDs] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}
	
	/**
	 * Mettre à jour Id de l'objet
	 * @param objName
	 * @exception CxfException 
	 */
	protected void updateNextId(String objName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[updateNextId] for " + objName);
		}
		// The counter row name is the object name with its first letter upper-cased plus "_id":
		// "batiment" maps to "Batiment_id"; an empty table gives a null maximum and keeps its
		// counter.
		String objNamePK = objName.substring(0, 1).toUpperCase() + objName.substring(1);
		try {
			beginTransaction();
			String entityBOName = getSessionContext().getSchemaContext().getDatabaseConfig().getEntityName(objName);
			Query query = getEM().createQuery("Select max(obj.id)  from " + entityBOName + " obj");
			Number maxID = (Number)query.getSingleResult();
			if (maxID != null) {
				query = getEM().createQuery("Update CxsPKValueInfo pk set pk.value=" + maxID.intValue() + " where pk.name='" + objNamePK + "_id'");
				query.executeUpdate();		
			}
			commitTransaction();
		} catch (Exception ex) {
			// Each table runs in its own transaction and failures are logged and rolled back but
			// not rethrown, so one table cannot stop updateNextIDs from reaching the rest.
			logger.error("[updateNextId] " + ex.getMessage());
			rollbackTransaction();
		}
	}	
	
	/**
	 * Verifier que les indexes existent
	 * @return la liste des indexes
	 * @exception CxfException 
	 */
	@Override
	public Map<String, String> verifIndexes() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[verifIndexes]");
		}
		try {
			Map<String, String> reporting = new HashMap<String, String>();
			String traducCreate = getTraduct().getString("all.create");
			// The EclipseLink server session supplies the descriptors giving table names and the
			// connection that creates the indexes.
			ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
			Metamodel metaModel = getEM().getMetamodel();
			DatabaseTable dbTable;
			Index indexAnn;
			String indexId;
			for (EntityType<?> entityType : metaModel.getEntities()) {
				Class<?> clazz = entityType.getJavaType();
				ClassDescriptor d = serverSession.getDescriptor(clazz);
				dbTable = d.getTables().get(0);
				// getDeclaredFields covers the entity class's own fields only, so @Index on
				// inherited fields is not seen; only the entity's first mapped table is used.
				for (Field javaField : clazz.getDeclaredFields()){
					indexAnn = javaField.getAnnotation(Index.class); //find the @Index annotation
					if (indexAnn != null) { // we have one 
						// Keys join table and index names with a dot; the value is the translated
						// "all.create" text on success or the exception message on failure.
						indexId = dbTable.getName() + "." + indexAnn.name();
						try {
							IndexDefinition newIdx = new IndexDefinition();
							newIdx.setName(indexAnn.name());
							// Each index covers the single column named by the field's @Column; a
							// field without @Column fails inside this try and is reported like any
							// creation error.
							newIdx.addField(javaField.getAnnotation(Column.class).name());
							newIdx.setTargetTable(dbTable.getName());
							newIdx.createOnDatabase(serverSession);
							reporting.put(indexId, traducCreate);
						} catch (Exception e) {
							logger.debug("[verifIndexes] Create index " + indexId + " error : " + e.getMessage());
							reporting.put(indexId, e.getMessage());
						}
					}
				}
			}
			return reporting;
		} catch (Exception ex) {
			logger.error("[verifIndexes] " + ex.getMessage());
			throw convertToCxfException(ex);
		}	
	}	
	
	/**
	 * Forcer le dernier réorg
	 * @exception CxfException 
	 */
	public void forceLastReorg() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[forceLastReorg]");
		}
		try {
			beginTransaction();
			// Only a row matching both the application module and the running build is removed,
			// the first one found.
			CxfCriteriaBuilder criteria = new CxfCriteriaBuilder("module", CxfSharedUtils.getApplicationID());
			criteria.and();
			criteria.equal("version", CxfSharedUtils.getApplicationBuildID());
			CxsApplicationVersionInfo lastRecordInfo = getFirst(criteria);
			if (lastRecordInfo != null) {
				// With this row gone, the next checkIfNewVersion reads an older or missing
				// application version and requests the upgrade, and doUpgrade records the build
				// again.
				remove(lastRecordInfo);
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[forceLastReorg] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}	
}
