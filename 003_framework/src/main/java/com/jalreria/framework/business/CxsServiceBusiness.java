/*
 * Manages services (CxsServiceInfo) on top of the generic CxfBaseBusiness operations. It adds
 * lookups and keeps two stored breadcrumb strings, hierarchyIds and hierarchyTitle, in line with
 * the parent chain. The create and update hooks build these strings from the parent's stored
 * strings, so they depend on the parent's own strings already being correct. calculHierarchy
 * rebuilds the strings for every service in one transaction by walking each parent chain. Sorting
 * on responsable.completeName is split into first-name and last-name fields before the base class
 * applies it.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsServiceDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CxsServiceBusiness extends CxfBaseBusiness<CxsServiceInfo> implements CxsServiceDAO {
	protected static Logger logger = Logger.getLogger(CxsServiceBusiness.class);

	public CxsServiceBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsServiceInfo.class);
	}

	public CxsServiceInfo findBySocieteEtNom(Integer societeId, String serviceNom) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[findBySocieteEtNom]");
		// The company id and the exact name are joined with AND, and getFirst returns only the
		// first match.
		return getFirst(new CxfCriteriaBuilder("cxsSociete.id", societeId).and().equal("nom", serviceNom));
	}

	public int countForLocal(Integer localId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[countForLocal]");
		// The count is of services that have at least one user linked to both this service and the
		// given local. localId is appended as text, so a null becomes the literal null in the
		// query.
		StringBuffer sbJPQL = new StringBuffer();
		// On doit trouver des utilisateurs associés à ce service et à ce local
		sbJPQL.append("Select uti from CxsUtilisateurInfo uti where uti.cxsService.id=XXX.id and uti.cxsLocal.id=");
		sbJPQL.append(localId);
		// On fait le count
		return count(new CxfCriteriaBuilder(CxfCriteriaInfo.createExists(sbJPQL.toString())));
	}

	/**
	 * Runs after the insert, so serviceInfo.getId() is already set and can go into hierarchyIds.
	 * The parent is reloaded by id so that its stored hierarchy strings are the ones used.
	 */
	@Override
	protected void doAfterCreate(CxsServiceInfo serviceInfo) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterCreate]");
		// Création des champs du widget breadCrumb
		// On teste si on a un service parent dont il faut récupérer les infos
		CxsServiceInfo parent = null;
		if (serviceInfo.getParent() != null && serviceInfo.getParent().getId() != null)
			parent = this.findById(serviceInfo.getParent().getId(), false);
		// A t'on un service "parent"
		if (parent != null) {
			// Example: a parent with hierarchyIds "3.7." and title "Direction / RH", plus a new
			// service with id 12 named "Paie", gives "3.7.12." and "Direction / RH / Paie".
			// String.valueOf turns a null parent value into the text "null".
			serviceInfo.setHierarchyIds(new StringBuilder(String.valueOf(parent.getHierarchyIds())).append(serviceInfo.getId()).append(".").toString());
			serviceInfo.setHierarchyTitle(new StringBuilder(String.valueOf(parent.getHierarchyTitle())).append(" / ").append(serviceInfo.getNom()).toString());
		}
		else {
			// A root service gets its own id followed by a dot, for example "12.", and its name
			// alone as the title.
			serviceInfo.setHierarchyIds(new StringBuilder(serviceInfo.getId().toString()).append(".").toString());
			serviceInfo.setHierarchyTitle(serviceInfo.getNom());
		}
	}

	/**
	 * Does the same computation before the update so that the new parent is reflected. Only this
	 * service's strings are recomputed; the stored strings of its descendants are left for
	 * calculHierarchy to rebuild.
	 */
	@Override
	protected void doBeforeUpdate(CxsServiceInfo serviceInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doBeforeUpdate]");
		// Màj des champs du widget breadCrumb
		// On teste si on a un service parent dont il faut récupérer les infos
		CxsServiceInfo parent = null;
		if (serviceInfo.getParent() != null && serviceInfo.getParent().getId() != null)
			parent = this.findById(serviceInfo.getParent().getId(), false);
		// On recalcule les hiérarchies selon la présence d'un service parent
		if (parent != null) {
			serviceInfo.setHierarchyIds(new StringBuilder(String.valueOf(parent.getHierarchyIds())).append(serviceInfo.getId()).append(".").toString());
			serviceInfo.setHierarchyTitle(new StringBuilder(String.valueOf(parent.getHierarchyTitle())).append(" / ").append(serviceInfo.getNom()).toString());
		}
		else {
			serviceInfo.setHierarchyIds(new StringBuilder(serviceInfo.getId().toString()).append(".").toString());
			serviceInfo.setHierarchyTitle(serviceInfo.getNom());
		}
	}

	@Override
	protected String[] doGetOrderByFields(String orderBy) {
		// Any order string that does not contain the computed key goes to the base class
		// unchanged.
		if (orderBy.indexOf("responsable.completeName") == -1)
			return super.doGetOrderByFields(orderBy);
		else {
			List<String> result = new ArrayList<String>();
			// Example: "nom,responsable.completeName desc" becomes ["nom", "responsable.prenom
			// desc", "responsable.nom desc"].
			String[] arrOrderBy = orderBy.split(",");
			for (String property : arrOrderBy) {
				// a t'on le mot clef
				if (property.startsWith("responsable.completeName")) {
					// The suffix is whatever follows the key, such as a sort direction. It is
					// trimmed and then given one leading space, so both generated fields keep the
					// same direction.
					String suffix = property.substring("responsable.completeName".length()).trim();
					if (suffix.length() > 0)
						suffix = new StringBuilder(" ").append(suffix).toString();
					result.add(new StringBuilder("responsable.prenom").append(suffix).toString());
					result.add(new StringBuilder("responsable.nom").append(suffix).toString());
				}
				else
					result.add(property);
			}
			return result.toArray(new String[result.size()]);
		}
	}

	/**
	 * Recomputes hierarchyIds and hierarchyTitle for every service inside a single transaction.
	 * Each entity is merged into the entity manager before its fields are set. Any exception is
	 * logged, rolls the transaction back and is rethrown as a CxfException.
	 */
	public void calculHierarchy() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[calculHierarchy]");
		try {
			beginTransaction();
			List<CxsServiceInfo> list = getList();
			for (CxsServiceInfo serviceInfo : list) {
				getEM().merge(serviceInfo);
				// Est-ce un service sans parent
				if (serviceInfo.getParent() == null) {
					// A service with no parent gets the same root form as in doAfterCreate, for
					// example "12.".
					serviceInfo.setHierarchyIds(new StringBuilder(serviceInfo.getId().toString()).append('.').toString());
					serviceInfo.setHierarchyTitle(serviceInfo.getNom());
				}
				else {
					// Construction des deux chaines
					StringBuilder sbTitles = new StringBuilder(serviceInfo.getNom());
					StringBuilder sbIds = new StringBuilder(serviceInfo.getId().toString());
					sbIds.append('.');
					CxsServiceInfo parent = serviceInfo.getParent();
					// Each ancestor is inserted at the front of both strings until a service with
					// no parent is reached. Example: service 12 "Paie", whose parent is 7 "RH",
					// whose parent is 3 "Direction", gives "3.7.12." and "Direction / RH / Paie".
					while (parent != null) {
						// On insère les parent en début de hierarchyIds et hierarchyTitles
						sbIds.insert(0, '.');
						sbIds.insert(0, parent.getId());
						sbTitles.insert(0, " / ");
						sbTitles.insert(0, parent.getNom());
						parent = parent.getParent();
					}
					serviceInfo.setHierarchyIds(sbIds.toString());
					serviceInfo.setHierarchyTitle(sbTitles.toString());
				}
			}
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[calculHierarchy] " + ex.getMessage());
			// The rollback comes before the rethrow so that none of the changes made in this loop
			// are committed.
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

}
