package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRoleFonctionDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Business for the fonction lines of a role, each stored as a name and access pair: "o." object
 * rights, menu ids, "s." settings and "f." hidden fields.
 */
public class CxsRoleFonctionBusiness extends CxfBaseBusiness<CxsRoleFonctionInfo> implements CxsRoleFonctionDAO {

	protected static Logger logger = Logger.getLogger(CxsRoleFonctionBusiness.class);

	/**
	 * RoleFonctionBusiness
	 * <p>
	 * CxsRoleFonctionBusiness object constructor
	 * </p>
	 * 
	 * @param contexte
	 *        le contexte du métier, contenant la session (liaison avec le serveur)
	 */
	public CxsRoleFonctionBusiness(CxfBusinessContext contexte) {
		super(contexte, CxsRoleFonctionInfo.class);
	}

	public List<CxsRoleFonctionInfo> getListForRole(int roleID) throws CxfException {
		return getList(new CxfCriteriaInfo("cxsRole.id", Integer.valueOf(roleID)));
	}

	/**
	 * Trouver la fonction d'un rôle à partir du nom...
	 * <p>
	 * Le nom doit être unique
	 * </p>
	 * 
	 * @param roleID
	 *        identifiant du rôle
	 * @param fonction
	 *        nom de la fonction
	 * 
	 * @return la première fonction du rôle portant ce nom
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	public CxsRoleFonctionInfo findByRoleAndKey(int roleID, String fonction) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[findByRoleAndKey]");

		// The name must match exactly; if several lines match, only the first is returned.
		return getFirst(new CxfCriteriaBuilder("cxsRole.id", Integer.valueOf(roleID)).and().equal("nom", fonction));
	}

	/**
	 * Mise à jour des droits et/ou préférences d'un rôle
	 * <p>
	 * On reçoit une chaîne avec toutes les nouvelles fonctionnalités, séparées par des virgules. Les fonctions absentes sont supprimées, les existantes mises à jour et les nouvelles créées...
	 * </p>
	 * 
	 * @param roleInfo
	 *        le rôle à mettre à jour
	 * @param allFunctions
	 *        les droits sur toutes les fonctions
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	public void updateFunctions(CxsRoleInfo roleInfo, String allFunctions) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[updateFunctions]");

		if (allFunctions == null)
			return;

		// An empty string yields one empty entry, not zero; only a string made solely of commas
		// gives an empty array.
		String[] functions = allFunctions.split(",");
		// S'il n'y a pas de valeurs, on laisse tomber
		if (functions.length == 0)
			return;

		// Les nouvelles fonctions
		Map<String, String> newFunctions = new HashMap<String, String>();
		for (String roleFunction : functions) {
			// Pour les objets, les droits suivent le dernier point
			if (roleFunction.startsWith("o."))
				newFunctions.put(roleFunction.substring(0, roleFunction.lastIndexOf('.')), roleFunction.substring(roleFunction.lastIndexOf('.') + 1));
			else
				newFunctions.put(roleFunction, "1");
		}

		try {
			beginTransaction();

			// On commence par faire la liste actuelle
			List<CxsRoleFonctionInfo> oldFunctions = getListForRole(roleInfo.getId());
			// et par supprimer ce qui n'existe plus...
			for (CxsRoleFonctionInfo oldFonctionInfo : oldFunctions) {
				// Removal uses an exact-case key lookup, while matching for updates below is
				// case-insensitive.
				if (!newFunctions.containsKey(oldFonctionInfo.getNom()))
					remove(oldFonctionInfo);
			}

			// Pour chaque "nouvelle" fonction
			for (String newFunction : newFunctions.keySet()) {
				boolean bFound = false;

				List<String> changedFields = new ArrayList<String>();
				changedFields.add("access");

				// Si elle existe, on met à jour
				for (int i = 0; !bFound && i < oldFunctions.size(); i++) {
					CxsRoleFonctionInfo oldFonctionInfo = oldFunctions.get(i);
					if (oldFonctionInfo.getNom().equalsIgnoreCase(newFunction)) {
						oldFonctionInfo.setAccess(newFunctions.get(newFunction));
						update(oldFonctionInfo, changedFields);
						bFound = true;
					}
				}

				// Sinon, on cré une nouvelle
				if (!bFound) {
					CxsRoleFonctionInfo newFonctionInfo = new CxsRoleFonctionInfo();
					newFonctionInfo.setCxsRole(roleInfo);
					newFonctionInfo.setNom(newFunction);
					newFonctionInfo.setAccess(newFunctions.get(newFunction));
					add(newFonctionInfo);
				}
			}

			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[updateFunctions] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * removeSkinForRoles
	 * <p>
	 * On supprime le skin de tous les rôles qui l'utilisent
	 * </p>
	 * 
	 * @param skinId
	 *        l'identifiant du skin
	 * 
	 * @throws CxfException
	 *         si une erreur survient dans le processus
	 */
	public void removeSkinForRoles(Integer skinId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[removeSkinForRoles]");

		// Every role's skin setting whose access equals the id text is removed in one batch. A
		// null skinId fails on toString().
		removeLOT(new CxfCriteriaBuilder().equal("nom", "s.cxf.look.skin").and().equal("access", skinId.toString()).get());
	}
}
