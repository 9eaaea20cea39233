package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRoleDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsRole;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Classe qui représente le métier Role. Cette classe gère la persistance des
 * informations relations à l'objet Role.
 */
public class CxsRoleBusiness extends CxfBaseBusiness<CxsRoleInfo> implements CxsRoleDAO {

	protected static Logger logger = Logger.getLogger(CxsRoleBusiness.class);

	/**
	 * RoleBusiness
	 * <p>
	 * CxsRoleBusiness object constructor
	 * </p>
	 * 
	 * @param contexte
	 *        le contexte du métier, contenant la session (liaison avec le serveur)
	 */
	public CxsRoleBusiness(CxfBusinessContext contexte) {
		super(contexte, CxsRoleInfo.class);
	}

	/**
	 * doValidateFilter
	 * <p>
	 * Valide les critères du filtre du DAO, en remplaçant les critères "sur fonctions" par des EXISTS fonctionnels
	 * <p>
	 * 
	 * @param filter
	 *        le filtre à valider
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doValidateFilter]");

		// Pour les comparaison hors JPQL, on va transformer le critère en EXISTS...
		for (CxfCriteriaInfo criteriaInfo : filter.get()) {
			// Pour le skin, on va uniquement trouver les rôles qui ont ce skin...
			if ("skinId".equalsIgnoreCase(criteriaInfo.getFieldName())) {
				// The skinId criterion cannot be compared directly on the role, so it becomes an
				// EXISTS over the role's fonction named "s.cxf.look.skin" whose access equals the
				// criterion value. For example, skin 4 matches roles holding that fonction with
				// access "4".
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select rf from XXX.roleFonctions rf where rf.nom=\"");
				sbJPQL.append("s.").append("cxf.look.skin");
				sbJPQL.append("\" and rf.access=\"").append(criteriaInfo.getSQLValue()).append("\"");
				criteriaInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			}
		}
	}

	/**
	 * Initialiser les valeurs d'un nouveau rôle
	 * 
	 * @param newObj
	 *        le rôle à initialiser
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	protected void doInitValues(CxsRoleInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doInitValues]");

		// A new role starts from the full rights tree with no stored values; -1 skips the lookup
		// of existing fonction ids.
		newObj.setRoleFonctions(getObjectRightsFromMenu(-1, new CxfHashMap()));
	}

	/**
	 * dupliquer les valeurs d'un rôle
	 * <p>
	 * On le fait ici pour dupliquer également les fonctions...
	 * </p>
	 * 
	 * @param fromObj
	 *        le rôle existant à dupliquer
	 * @param newObj
	 *        le nouveau rôle à initialiser
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	protected void doDuplicateValues(CxsRoleInfo fromObj, CxsRoleInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doDuplicateValues]");

		CxsRoleFonctionBusiness ligneBusiness = new CxsRoleFonctionBusiness(getBusinessContext());
		CxsRoleFonctionInfo newLigneInfo;
		for (CxsRoleFonctionInfo fromLigne : fromObj.getRoleFonctions()) {
			// Each fonction of the source role is copied into a new line added to the new role.
			newLigneInfo = ligneBusiness.getInitValues(fromLigne, true);
			newObj.addRoleFonction(newLigneInfo);
		}

	}

	/**
	 * doBeforeDelete
	 * <p>
	 * Interdit la suppression d'un rôle encore utilisé par des profils
	 * <p>
	 * 
	 * @param objInfo
	 *        le rôle à supprimer
	 * @throws CxfException
	 *         si le rôle est utilisé par un profil
	 */
	@Override
	protected void doBeforeDelete(CxsRoleInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doBeforeDelete]");

		// the profiles are counted in the database: the cached role misses the profiles linked to it since
		Query query = getEM().createQuery("Select count(p) from CxsProfilInfo p join p.roles r where r.id=:roleId");
		query.setParameter("roleId", objInfo.getId());
		// Any profile still linked to the role blocks the deletion, whatever the number of links.
		if (((Number) query.getSingleResult()).intValue() > 0)
			throw new CxfException(getTraduct().getString("validationError.foreignKeyUsed", getTraduct().getString("cxsProfil")));
	}

	/**
	 * doValidate
	 * <p>
	 * Valider des valeurs spécifiques à l'object Role, en raison des fonctions
	 * </p>
	 * 
	 * @param parObjInfo
	 *        l'objet à valider
	 * @param create
	 *        conditionne la validation (à la création, des champs ne sont pas
	 *        vérifiés)
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doValidate]");

		CxsRoleInfo objInfo = (CxsRoleInfo) parObjInfo;

		for (CxsRoleFonctionInfo roleFonctionInfo : objInfo.getRoleFonctions()) {
			roleFonctionInfo.getNom().startsWith("o.");
		}
	}

	/**
	 * Trouver ou créer le rôle admin...
	 * 
	 * @return le rôle admin
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	public CxsRoleInfo getOrCreateRoleAdmin() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getOrCreateRoleAdmin]");

		// If no ADMIN role exists, majRoleAdmin creates it in its own transaction and it is read
		// again; a failure there propagates to the caller.
		CxsRoleInfo roleAdmin = getRoleAdmin();
		if (roleAdmin == null) {
			majRoleAdmin();
			roleAdmin = getRoleAdmin();
		}
		return roleAdmin;
	}

	/**
	 * Trouver le rôle admin...
	 * 
	 * @return le rôle admin
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	public CxsRoleInfo getRoleAdmin() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getRoleAdmin]");

		// The lookup is by the exact name "ADMIN"; if several roles have that name, the first
		// returned is used.
		return getFirst(new CxfCriteriaInfo("nom", "ADMIN"));
	}

	/**
	 * majRoleAdmin
	 * <p>
	 * Mise à jour du rôle "ADMIN"
	 * </p>
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	@Override
	public void majRoleAdmin() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[majRoleAdmin]");

		try {

			// Reading, creating and updating run in one transaction; on any exception it is rolled
			// back and the error is rethrown as a CxfException.
			beginTransaction();

			// Map avec toutes les clés, par défaut le bit générique
			Map<String, String> allRights = getAllRights();

			CxsRoleInfo roleAdmin = getRoleAdmin();
			// Si on n'a pas de rôle admin, on le crée
			if (roleAdmin == null) {
				roleAdmin = new CxsRoleInfo();
				roleAdmin.setNom("ADMIN");
				// A new ADMIN role receives every key from getAllRights with its default access.
				for (String key : allRights.keySet()) {
					CxsRoleFonctionInfo fonctionInfo = new CxsRoleFonctionInfo();
					fonctionInfo.setNom(key);
					fonctionInfo.setAccess(allRights.get(key));
					roleAdmin.addRoleFonction(fonctionInfo);
				}
				add(roleAdmin);
			}
			else {
				// Sinon, on met à jour les droits
				for (String key : allRights.keySet()) {
					boolean found = false;
					for (CxsRoleFonctionInfo fonctionInfo : roleAdmin.getRoleFonctions()) {
						// Names are matched case-insensitively. Fonctions of the role that are not
						// in allRights are left untouched, so this never removes a right.
						if (fonctionInfo.getNom().equalsIgnoreCase(key)) {
							// On ne touche pas aux paramètres ("s.") déjà présents
							if (!key.startsWith("s."))
								fonctionInfo.setAccess(allRights.get(key));
							found = true;
							break;
						}
					}
					if (!found) {
						CxsRoleFonctionInfo fonctionInfo = new CxsRoleFonctionInfo();
						fonctionInfo.setNom(key);
						fonctionInfo.setAccess(allRights.get(key));
						roleAdmin.addRoleFonction(fonctionInfo);
					}
				}
				// The linked-fields flag is cleared only if this method set it, so a caller that
				// had already set it keeps it after the update.
				boolean bHasUpdateLinksMap = getBusinessContext().getUpdateLinkedFields(objectName);
				getBusinessContext().setUpdateLinkedFields(objectName);
				update(roleAdmin, null);
				// On nettoie le map des MAJ liées, sauf s'il existait avant...
				if (!bHasUpdateLinksMap)
					getBusinessContext().removeUpdateLinkedFields(objectName);
			}

			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[majRoleAdmin] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * getAllRights
	 * <p>
	 * Trouver toutes les droits pour le menu et les écrans
	 * </p>
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	private Map<String, String> getAllRights() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getAllRights]");

		Map<String, String> allRights = new HashMap<String, String>();

		try {
			CxsCustomMenuBusiness menuBusiness = new CxsCustomMenuBusiness(getBusinessContext());
			// Menus par défaut
			addAllRightsForMenus(allRights, menuBusiness.getMenuInfoList("app.menus.default"));
			// Navigation par défaut
			addAllRightsForMenus(allRights, menuBusiness.getMenuInfoList("app.navigation.default"));

		}
		catch (Exception ex) {
			logger.error("[getAllRights] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		// Ecrans par défaut = non administrateur
		Collection<String> allObjectNames = CxfSharedUtils.getNonAdminObjectNames();
		for (String objectName : allObjectNames)
			allRights.put("o." + objectName, "CUDV");

		// The extension runs last, so it can add keys or override any default set above.
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsRole.class))
			(CxfBusinessExtensionFactory.get(IBusinessExtensionCxsRole.class)).initRoleAdmin(allRights, getBusinessContext());

		return allRights;
	}

	/**
	 * addAllRightsForMenus
	 * <p>
	 * Ajoute à l'objet "allRights" toutes les entrées de menu
	 * </p>
	 * 
	 * @param allRights
	 *        l'objet dans lequel les droits sont ajoutés
	 * @param menus
	 *        le groupe de menu
	 */
	public static void addAllRightsForMenus(Map<String, String> allRights, Collection<XMLMenuDesc> menus) {
		// A null group adds nothing. Each entry and all of its submenus, at any depth, get access
		// "1".
		if (menus == null)
			return;

		for (XMLMenuDesc xmlMenuDesc : menus) {
			allRights.put(xmlMenuDesc.getId(), "1");
			if (xmlMenuDesc.getSousMenus() != null)
				addAllRightsForMenus(allRights, xmlMenuDesc.getSousMenus());
		}
	}

	@Override
	public Map<String, CxfRoleConfigurationInfo> getConfigValues(Integer roleID) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getConfigValues]");

		// All default configurations are returned even when the role has no stored settings.
		Map<String, CxfRoleConfigurationInfo> result = CxfRoleConfigurations.getDefaultConfigurations();

		try {
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("cxsRole.id", roleID);
			filter.and();
			filter.startsWith("nom", "s.");

			List<CxsRoleFonctionInfo> settings = new CxsRoleFonctionBusiness(getBusinessContext()).getList(filter);
			for (CxsRoleFonctionInfo cxfRoleFonction : settings) {

				// The "s." prefix is stripped before lookup, e.g. "s.cxf.look.skin" ->
				// "cxf.look.skin". Stored settings with no default entry are ignored.
				CxfRoleConfigurationInfo roleConfigurationInfo = result.get(cxfRoleFonction.getNom().substring("s.".length()));
				if (roleConfigurationInfo != null) {
					roleConfigurationInfo.setId(cxfRoleFonction.getId());
					roleConfigurationInfo.setValue(cxfRoleFonction.getAccess());
				}
			}

			CxfRoleConfigurationInfo skinConfig = result.get("cxf.look.skin");
			// The skin setting is given the list of all skins as its possible values.
			if (skinConfig != null)
				skinConfig.setValuesMap(new CxsSkinBusiness(getBusinessContext()).getAllSkins());

			return result;
		}
		catch (Exception ex) {
			logger.error("[getConfigValues] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public Map<String, CxfRoleConfigurationInfo> getHiddenFields(Integer roleID) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getHiddenFields]");

		Map<String, CxfRoleConfigurationInfo> result = new HashMap<String, CxfRoleConfigurationInfo>();

		try {
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("cxsRole.id", roleID);
			filter.and();
			filter.startsWith("nom", "f.");

			List<CxsRoleFonctionInfo> hiddenFields = new CxsRoleFonctionBusiness(getBusinessContext()).getList(filter);
			for (CxsRoleFonctionInfo cxfRoleFonction : hiddenFields) {

				// The "f." prefix is stripped. If two stored names give the same key, the later
				// one overwrites the id and value.
				String key = cxfRoleFonction.getNom().substring("f.".length());
				CxfRoleConfigurationInfo roleConfigurationInfo = result.get(key);
				if (roleConfigurationInfo == null) {
					roleConfigurationInfo = new CxfRoleConfigurationInfo();
					result.put(key, roleConfigurationInfo);
				}
				roleConfigurationInfo.setId(cxfRoleFonction.getId());
				roleConfigurationInfo.setValue(cxfRoleFonction.getAccess());
			}

			return result;
		}
		catch (Exception ex) {
			logger.error("[getHiddenFields] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Creates or updates the "PORTAIL" role and the "PORTAIL" universe. This method opens no
	 * transaction of its own, so the add and update calls run in whatever transaction the caller
	 * holds.
	 */
	public void majRolePortail() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[majRolePortail]");

		// The portal role and universe are maintained only when the application license lists a
		// maximum for "cxsProfilPortail"; with no license info nothing is done.
		if (getBusinessContext().getApplicationLicenseInfo() == null || !getBusinessContext().getApplicationLicenseInfo().getMaxRecords().containsKey("cxsProfilPortail"))
			return;

		// Map avec toutes les clés, par défaut le bit générique
		Map<String, String> allRights = new HashMap<String, String>();
		CxsCustomMenuBusiness menuBusiness = new CxsCustomMenuBusiness(getBusinessContext());
		Collection<XMLMenuDesc> menuInfoList = menuBusiness.getMenuInfoList("app.navigation.default");
		for (XMLMenuDesc xmlMenuDesc : menuInfoList) {
			// Only top-level navigation entries of module "jalreriaPortail" are granted, together
			// with their whole submenu tree; submenus under other top-level entries are never
			// visited.
			if (xmlMenuDesc.getModule() != null && xmlMenuDesc.getModule().equals("jalreriaPortail")) {
				allRights.put(xmlMenuDesc.getId(), "1");
				if (xmlMenuDesc.getSousMenus() != null)
					addAllRightsForMenus(allRights, xmlMenuDesc.getSousMenus());
			}

		}

		// Ecrans par défaut = non administrateur
		Collection<String> allObjectNames = CxfSharedUtils.getNonAdminObjectNames();
		for (String objectName : allObjectNames)
			allRights.put("o." + objectName, "XXXV");

		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsRole.class))
			(CxfBusinessExtensionFactory.get(IBusinessExtensionCxsRole.class)).initRolePortail(allRights, getBusinessContext());

		CxsRoleInfo rolePortail = getFirst(new CxfCriteriaInfo("nom", "PORTAIL"));
		// Si on n'a pas de rôle portail, on le crée
		if (rolePortail == null) {
			rolePortail = new CxsRoleInfo();
			rolePortail.setNom("PORTAIL");
			for (String key : allRights.keySet()) {
				CxsRoleFonctionInfo fonctionInfo = new CxsRoleFonctionInfo();
				fonctionInfo.setNom(key);
				fonctionInfo.setAccess(allRights.get(key));
				rolePortail.addRoleFonction(fonctionInfo);
			}
			add(rolePortail);
		}
		else {
			// Sinon, on met à jour les droits
			for (String key : allRights.keySet()) {
				boolean found = false;
				for (CxsRoleFonctionInfo fonctionInfo : rolePortail.getRoleFonctions()) {
					if (fonctionInfo.getNom().equalsIgnoreCase(key)) {
						// Unlike majRoleAdmin, existing "s." settings are overwritten here as
						// well, if the extension put any into allRights.
						fonctionInfo.setAccess(allRights.get(key));
						found = true;
						break;
					}
				}
				if (!found) {
					CxsRoleFonctionInfo fonctionInfo = new CxsRoleFonctionInfo();
					fonctionInfo.setNom(key);
					fonctionInfo.setAccess(allRights.get(key));
					rolePortail.addRoleFonction(fonctionInfo);
				}
			}
			boolean bHasUpdateLinksMap = getBusinessContext().getUpdateLinkedFields(objectName);
			getBusinessContext().setUpdateLinkedFields(objectName);
			update(rolePortail, null);
			// On nettoie le map des MAJ liées, sauf s'il existait avant...
			if (!bHasUpdateLinksMap)
				getBusinessContext().removeUpdateLinkedFields(objectName);
		}

		// On ajoute les restrictions du portail
		Map<String, String> restrictions = new HashMap<String, String>();

		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsRole.class))
			(CxfBusinessExtensionFactory.get(IBusinessExtensionCxsRole.class)).initUniversPortail(restrictions, getBusinessContext());

		CxsUniversBusiness universBusiness = new CxsUniversBusiness(getBusinessContext());
		CxsUniversInfo universPortail = universBusiness.getFirst(new CxfCriteriaInfo("nom", "PORTAIL"));
		// Si on n'a pas cet univers, on le crée
		if (universPortail == null) {
			universPortail = new CxsUniversInfo();
			universPortail.setNom("PORTAIL");
			for (String key : restrictions.keySet()) {
				CxsUniversDetailInfo fonctionInfo = new CxsUniversDetailInfo();
				fonctionInfo.setObjectName(key);
				fonctionInfo.setRestriction(restrictions.get(key));
				universPortail.addRestriction(fonctionInfo);
			}
			universBusiness.add(universPortail);
		}
		else {
			// Sinon, on ajoute les restrictions manquantes
			for (String key : restrictions.keySet()) {
				boolean found = false;
				for (CxsUniversDetailInfo fonctionInfo : universPortail.getRestrictions()) {
					if (fonctionInfo.getObjectName().equalsIgnoreCase(key)) {
						found = true;
						break;
					}
				}
				if (!found) {
					CxsUniversDetailInfo fonctionInfo = new CxsUniversDetailInfo();
					fonctionInfo.setObjectName(key);
					fonctionInfo.setRestriction(restrictions.get(key));
					universPortail.addRestriction(fonctionInfo);
				}
			}
			boolean bHasUpdateLinksMap = getBusinessContext().getUpdateLinkedFields(universBusiness.getObjectName());
			getBusinessContext().setUpdateLinkedFields(universBusiness.getObjectName());
			universBusiness.update(universPortail, null);
			// On nettoie le map des MAJ liées, sauf s'il existait avant...
			if (!bHasUpdateLinksMap)
				getBusinessContext().removeUpdateLinkedFields(universBusiness.getObjectName());
		}
	}

	@Override
	public List<CxsRoleFonctionInfo> getObjectRightsFromMenu(int roleId, Map<String, String> fonctionsMap) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getObjectRightsFromMenu]");

		List<CxsRoleFonctionInfo> result = new ArrayList<CxsRoleFonctionInfo>();
		CxsRoleInfo roleInfo = new CxsRoleInfo();
		roleInfo.setId(roleId);

		CxsRoleFonctionBusiness fonctionBusiness = (CxsRoleFonctionBusiness) getCachedBusinessObject("cxsRoleFonction");

		CxsProfilBusiness profilBusiness = (CxsProfilBusiness) getCachedBusinessObject("cxsProfil");
		// On appelle la fusion avec l'arbre complet....
		profilBusiness.fusionWithRightsTree(fonctionsMap);

		for (String fonctionKey : fonctionsMap.keySet()) {
			// Uniquement les objets...
			if (!fonctionKey.startsWith("o."))
				continue;

			// Les tables sans droits directs sont ignorées
			String objectName = fonctionKey.substring("o.".length());
			XMLTable xmlTable = getSchemaContext().getDatabaseConfig().getTable(objectName);
			// A table absent from the database config is still returned; only tables explicitly
			// configured without direct rights are skipped.
			if (xmlTable != null && !xmlTable.getDirectRights())
				continue;

			CxsRoleFonctionInfo roleFonctionInfo = new CxsRoleFonctionInfo();

			// Pour un rôle existant, on reprend l'identifiant de la fonction déjà enregistrée
			if (roleId != -1) {
				// For a saved role, the stored fonction id is reused, so the returned line refers
				// to the existing row and not a new one.
				CxsRoleFonctionInfo fonctionInfo = fonctionBusiness.findByRoleAndKey(roleId, fonctionKey);
				if (fonctionInfo != null)
					roleFonctionInfo.setId(fonctionInfo.getId());
			}

			// The role attached to each line is a fresh object carrying only the id; -1 marks a
			// role not yet saved.
			roleFonctionInfo.setCxsRole(roleInfo);
			roleFonctionInfo.setNom(fonctionKey);
			roleFonctionInfo.setAccess(fonctionsMap.get(fonctionKey));

			result.add(roleFonctionInfo);
		}

		return result;
	}
}
