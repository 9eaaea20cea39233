/*
 * Finds which user groups a user belongs to and edits group membership. Reads combine two
 * criteria: groups listing the user as a member, through the "groupesUti" criterion that
 * doValidateFilter rewrites, and groups whose "responsable.id" is the user. Writes first load
 * every entity with getEM().find and throw a CxfException when an id is null or unknown. They then
 * change the group's utilisateurs collection and call update limited to the "utilisateurs" field.
 * Writes that touch more than one group run in one transaction that is rolled back and converted
 * on any exception.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsGroupeUtilisateurDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CxsGroupeUtilisateurBusiness extends CxfBaseBusiness<CxsGroupeUtilisateurInfo> implements CxsGroupeUtilisateurDAO {
	protected static Logger logger = Logger.getLogger(CxsGroupeUtilisateurBusiness.class);
	
	/**
	 * Binds the base business class to the CxsGroupeUtilisateurInfo entity class.
	 */
	public CxsGroupeUtilisateurBusiness(CxfBusinessContext context) {
		super(context, CxsGroupeUtilisateurInfo.class);
	}

	@Override
	protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidateFilter]");
		}
		for (CxfCriteriaInfo criteriaInfo : filter.get()) {
			// The "groupesUti" criterion becomes an EXISTS subquery on the group's users
			if ("groupesUti".equalsIgnoreCase(criteriaInfo.getFieldName())) {
				StringBuffer sbJPQL = new StringBuffer();
				sbJPQL.append("Select uti from XXX.utilisateurs uti where uti.id=")
					.append(criteriaInfo.getSQLValue());
				// initFrom overwrites the criterion in place, so the filter keeps its list and
				// order. The criterion's SQL value is appended right after "uti.id=", so a value
				// of 42 yields "... where uti.id=42".
				criteriaInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
			}
		}
	}

	/**
	 * Returns null, not an empty list, for a null user. Otherwise it returns the member groups
	 * followed by the groups the user is responsable for. Groups found by both queries appear
	 * once.
	 */
	public List<CxsGroupeUtilisateurInfo> getListForUti(CxsUtilisateurInfo user) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getListForUti]");
		}
		if (user == null) {
			return null;
		}
		List<CxsGroupeUtilisateurInfo> result = getList(new CxfCriteriaBuilder("groupesUti", user.getId()));
		List<CxsGroupeUtilisateurInfo> listAsResponsable = getList(new CxfCriteriaBuilder("responsable.id", user.getId()));
		for (CxsGroupeUtilisateurInfo groupeUtilisateurInfo : listAsResponsable) {
			// contains relies on the info's equals, so a group the user both belongs to and is
			// responsable for is added only once.
			if (!result.contains(groupeUtilisateurInfo)) {
				result.add(groupeUtilisateurInfo);
			}
		}
		return result;
	}

	/**
	 * Membership wins: the responsable lookup runs only when no member group is found, so a user
	 * in both kinds gets a member group.
	 */
	public CxsGroupeUtilisateurInfo getFirstForUti(CxsUtilisateurInfo user) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getFirstForUti]");
		}
		if (user == null) {
			return null;
		}
		CxsGroupeUtilisateurInfo groupeUtilisateurInfo = getFirst(new CxfCriteriaBuilder("groupesUti", user.getId()));
		if (groupeUtilisateurInfo == null) {
			groupeUtilisateurInfo = getFirst(new CxfCriteriaBuilder("responsable.id", user.getId()));
		}
		return groupeUtilisateurInfo;
	}

	/**
	 * Returns a comma-separated id string. The TreeSet sorts the ids ascending and drops
	 * duplicates: member groups 7 and 3 plus responsable group 3 give the set {3, 7}, which is
	 * passed to logList with "," as separator.
	 */
	public String getGroupesForUti(Integer utilisateurId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getGroupesForUti]");
		}
		List<CxsGroupeUtilisateurInfo> listGroupes = getList(new CxfCriteriaBuilder("groupesUti", utilisateurId));
		Set<Integer> groupes = new TreeSet<Integer>();
		for (CxsGroupeUtilisateurInfo groupeInfo : listGroupes) {
			groupes.add(groupeInfo.getId());
		}
		listGroupes = getList(new CxfCriteriaBuilder("responsable.id", utilisateurId));
		for (CxsGroupeUtilisateurInfo groupeInfo : listGroupes) {
			groupes.add(groupeInfo.getId());
		}
		return CxfJavaUtils.logList(groupes, ",");
	}

	@Override
	public void addUserToGroupe(Integer groupeId, Integer utiId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[addUserToGroupe]");
		}
		// Both ids are checked before any lookup, so a null id fails with the same
		// "all.canNotFound" message as an unknown one, with "null" as the id text.
		if (groupeId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(groupeId).toString()));
		}
		if (utiId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(utiId).toString()));
		}
		CxsGroupeUtilisateurInfo groupeInfo = getEM().find(CxsGroupeUtilisateurInfo.class, groupeId);
		if (groupeInfo == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(groupeId).toString()));
		}

		CxsUtilisateurInfo utilisateurInfo = getEM().find(CxsUtilisateurInfo.class, utiId);
		if (utilisateurInfo == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(utiId).toString()));
		}
		// Adding a user who is already a member returns early, so no update is issued.
		if (groupeInfo.getUtilisateurs().contains(utilisateurInfo)) {
			return;
		}
		groupeInfo.addUtilisateur(utilisateurInfo);
		// Called right before each write, as in the other writing methods here.
		getBusinessContext().setUpdateLinkedFields(objectName);
		update(groupeInfo, Arrays.asList(new String[] {"utilisateurs"}));
	}

	@Override
	public void updateUserInGroupe(final Integer oldGroupeId, final Integer oldUtiId, final Integer groupeId, final Integer utiId) throws CxfException{
		if (logger.isDebugEnabled()) {
			logger.debug("[updateUserInGroupe]");
		}
		if (oldGroupeId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(oldGroupeId).toString()));
		}
		if (groupeId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(groupeId).toString()));
		}
		if (oldUtiId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(oldUtiId).toString()));
		}
		if (utiId == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(utiId).toString()));
		}
		// Identical old and new pairs are a no-op. The check runs before any lookup.
		if (oldGroupeId.intValue() == groupeId.intValue() && oldUtiId.intValue() == utiId.intValue()) {
			return;
		}
		
		CxsGroupeUtilisateurInfo oldGroupeInfo = getEM().find(CxsGroupeUtilisateurInfo.class, oldGroupeId);
		if (oldGroupeInfo == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(oldGroupeId).toString()));
		}
		// The new group is fetched only when its id differs, so the reference check at the
		// "oldGroupeInfo == newGroupeInfo" line tells the same-group case apart.
		CxsGroupeUtilisateurInfo newGroupeInfo = oldGroupeInfo;
		if (oldGroupeId.intValue() != groupeId.intValue()) {
			newGroupeInfo = getEM().find(CxsGroupeUtilisateurInfo.class, groupeId);
			if (newGroupeInfo == null) {
				throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsGroupeUtilisateur"))).append(" ").append(groupeId).toString()));
			}
		}

		// All lookups run before beginTransaction, so a missing entity throws without opening a
		// transaction.
		CxsUtilisateurInfo oldUtilisateurInfo = getEM().find(CxsUtilisateurInfo.class, oldUtiId);
		if (oldUtilisateurInfo == null) {
			throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(oldUtiId).toString()));
		}
		CxsUtilisateurInfo newUtilisateurInfo = oldUtilisateurInfo;
		if (oldUtiId.intValue() != utiId.intValue()) {
			newUtilisateurInfo = getEM().find(CxsUtilisateurInfo.class, utiId);
			if (newUtilisateurInfo  == null) {
				throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder(String.valueOf(getTraduct().getString("cxsUtilisateur"))).append(" ").append(utiId).toString()));
			}
		}		
		try {
			getBusinessContext().setUpdateLinkedFields(objectName);
			beginTransaction();
			// In the same group, the old user is removed and the new one added before a single
			// update. This also covers keeping the user but changing nothing else.
			if (oldGroupeInfo == newGroupeInfo) {
				newGroupeInfo.getUtilisateurs().remove(oldUtilisateurInfo);
				newGroupeInfo.addUtilisateur(newUtilisateurInfo);
				update(newGroupeInfo, Arrays.asList(new String[] {"utilisateurs"}));
			} else {
				// Across groups, the old group is saved after its removal and the new group after
				// its addition, both in the same transaction.
				oldGroupeInfo.getUtilisateurs().remove(oldUtilisateurInfo);
				update(oldGroupeInfo, Arrays.asList(new String[] {"utilisateurs"}));
				newGroupeInfo.addUtilisateur(newUtilisateurInfo);
				update(newGroupeInfo, Arrays.asList(new String[] {"utilisateurs"}));
			}
			commitTransaction();
		}  catch (Exception ex) {
			// Any failure, including one from update, rolls back both group changes and is
			// rethrown as a CxfException.
			logger.error("[updateUserInGroupe] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	@Override
	public void deleteUsersFromGroupes(Map<Integer, List<Integer>> mapGroupeUti) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[deleteUsersFromGroupes]");
		}
		if (mapGroupeUti == null || mapGroupeUti.isEmpty()) {
			return;
		}
		try {
			getBusinessContext().setUpdateLinkedFields(objectName);
			beginTransaction();
			for (Integer groupeId : mapGroupeUti.keySet()) {
				CxsGroupeUtilisateurInfo groupeInfo = getEM().find(CxsGroupeUtilisateurInfo.class, groupeId);
				// Unknown groups, and users that are unknown or not members, are skipped silently
				// rather than raising an error.
				if (groupeInfo != null) {
					boolean shouldUpdate = false;
					for (Integer utiId : mapGroupeUti.get(groupeId)) {
						CxsUtilisateurInfo utilisateurInfo = getEM().find(CxsUtilisateurInfo.class, utiId);
						if ((utilisateurInfo != null) && (groupeInfo.getUtilisateurs().contains(utilisateurInfo))) {
							groupeInfo.getUtilisateurs().remove(utilisateurInfo);
							shouldUpdate = true;
						}
					}
					// A group is saved only if at least one user was actually removed from it. All
					// groups are committed together at the end.
					if (shouldUpdate) {
						update(groupeInfo, Arrays.asList(new String[] {"utilisateurs"}));
					}
				}
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[deleteUsersFromGroupes] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
}
