/*
 * Manages companies and keeps each company's head-office agency, always named "SIEGE", consistent
 * with its address. Before a create or update it makes sure the company has that agency, linked
 * back to the company, with an address whose usage type and parent type are "cxsAgence". On update
 * it also loads the stored head office when none is sent and fills a default country. After a
 * create or update, the address's parentId is set to the agency id. getHierarchyForSOC climbs from
 * each given company to its top ancestor and collects that ancestor's whole subtree.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsSocieteDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CxsSocieteBusiness extends CxfBaseBusiness<CxsSocieteInfo> implements CxsSocieteDAO {
	private static Logger logger = Logger.getLogger(CxsSocieteBusiness.class);

	public CxsSocieteBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsSocieteInfo.class);
	}

	@Override
	protected void doInitValues(CxsSocieteInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doInitValues]");
		// Création d'un agence pour le siège
		newObj.setCxsAgence(new CxsAgenceBusiness(getBusinessContext()).getInitValues(null, false));
		newObj.getCxsAgence().setNom("SIEGE");
	}

	@Override
	protected void doDuplicateValues(CxsSocieteInfo fromObj, CxsSocieteInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doDuplicateValues]");
		// Clearing the agency and address ids keeps the copy from carrying over the source's row
		// identities.
		if (newObj.getCxsAgence() != null) {
			newObj.getCxsAgence().setId(null);
			if (newObj.getCxsAgence().getCxsAdresse() != null)
				newObj.getCxsAgence().getCxsAdresse().setId(null);
		}
	}

	@Override
	protected void doValidExportFields(List<String> exportFields) {
		if (logger.isDebugEnabled())
			logger.debug("[doValidExportFields]");
		// "parent" and "parentTitle" are replaced in place by "parent.nom", so the export shows
		// the parent company's name. Example: ["nom", "parentTitle"] becomes ["nom",
		// "parent.nom"]. Duplicates are not removed.
		for (int i = 0; i < exportFields.size(); i++) {
			String field = exportFields.get(i);
			if (field.equals("parent") || field.equals("parentTitle")) {
				exportFields.set(i, "parent.nom");
			}
		}
	}

	@Override
	protected void doBeforeCreate(CxsSocieteInfo objInfo) {
		if (logger.isDebugEnabled())
			logger.debug("[doBeforeCreate]");
		// Whether the agency was supplied or created here, it is renamed SIEGE. Unlike the update
		// hook, this hook sets no country.
		if (objInfo.getCxsAgence() != null) {
			CxsAgenceInfo siege = objInfo.getCxsAgence();
			siege.setCxsSociete(objInfo);
			siege.setNom("SIEGE");
			if (siege.getCxsAdresse() == null)
				siege.setCxsAdresse(new CxsAdresseInfo());
			siege.getCxsAdresse().setUsageType("cxsAgence");
			siege.getCxsAdresse().setParentType("cxsAgence");
		}
		else {
			CxsAgenceInfo siege = new CxsAgenceInfo();
			siege.setCxsSociete(objInfo);
			siege.setNom("SIEGE");
			siege.setCxsAdresse(new CxsAdresseInfo());
			siege.getCxsAdresse().setUsageType("cxsAgence");
			siege.getCxsAdresse().setParentType("cxsAgence");
			objInfo.setCxsAgence(siege);
		}
	}

	@Override
	protected void doBeforeUpdate(CxsSocieteInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doBeforeUpdate]");
		// Update du siège ou pas
		if (objInfo.getCxsAgence() != null) {
			CxsAgenceInfo siege = objInfo.getCxsAgence();
			siege.setCxsSociete(objInfo);
			siege.setNom("SIEGE");
			if (siege.getCxsAdresse() == null)
				siege.setCxsAdresse(new CxsAdresseInfo());
			// An address without a country receives the default country from CxsCountryBusiness.
			if (siege.getCxsAdresse().getCxsCountry() == null)
				siege.getCxsAdresse().setCxsCountry(new CxsCountryBusiness(getBusinessContext()).getDefault());
			siege.getCxsAdresse().setUsageType("cxsAgence");
			siege.getCxsAdresse().setParentType("cxsAgence");
		}
		else {
			// No agency was sent, so the stored head office is fetched by company id. If there is
			// none, a new agency is created.
			CxsAgenceInfo siege = new CxsAgenceBusiness(getBusinessContext()).getSIEGE(objInfo.getId());
			if (siege == null)
				siege = new CxsAgenceInfo();
			siege.setCxsSociete(objInfo);
			siege.setNom("SIEGE");
			if (siege.getCxsAdresse() == null)
				siege.setCxsAdresse(new CxsAdresseInfo());
			if (siege.getCxsAdresse().getCxsCountry() == null)
				siege.getCxsAdresse().setCxsCountry(new CxsCountryBusiness(getBusinessContext()).getDefault());
			siege.getCxsAdresse().setUsageType("cxsAgence");
			siege.getCxsAdresse().setParentType("cxsAgence");
			objInfo.setCxsAgence(siege);
		}
	}

	/**
	 * The parentId can only be set after the insert, because the agency has no id before then.
	 */
	@Override
	protected void doAfterCreate(CxsSocieteInfo objInfo) {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterCreate]");
		// Rattachement de l'adresse du siège à son agence
		if (objInfo.getCxsAgence() != null && objInfo.getCxsAgence().getCxsAdresse() != null)
			objInfo.getCxsAgence().getCxsAdresse().setParentId(objInfo.getCxsAgence().getId());
	}

	@Override
	protected void doAfterUpdate(CxsSocieteInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doAfterUpdate]");
		// Rattachement de l'adresse du siège à son agence
		if (objInfo.getCxsAgence() != null && objInfo.getCxsAgence().getCxsAdresse() != null)
			objInfo.getCxsAgence().getCxsAdresse().setParentId(objInfo.getCxsAgence().getId());
	}

	/**
	 * Each string in socIDs is parsed with Integer.valueOf, so a non-numeric id throws
	 * NumberFormatException. An unknown id makes findById return null, and addAllChilds then adds
	 * nothing for it. Example: {"12"}, where 12's parent is 4 and 4 has no parent, yields 4 and
	 * all of 4's descendants, including 12's siblings.
	 */
	@Override
	public Set<CxsSocieteInfo> getHierarchyForSOC(Set<String> socIDs) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getHierarchyForSOC]");
		// On initilialise le retour
		Set<CxsSocieteInfo> result = new HashSet<CxsSocieteInfo>();
		// On cherche tout
		for (String socID : socIDs) {
			// Cette boucle permet de chercher en cas de réference à un sous/sous/sous contractant le/les parent
			CxsSocieteInfo startSOC = findById(Integer.valueOf(socID), false);
			// Climbs parent by parent until it reaches a company with no parent.
			while (startSOC != null && startSOC.getParent() != null)
				startSOC = find(startSOC.getParent(), false);
			// On défini la valeur de retour
			addAllChilds(result, startSOC);
		}
		return result;
	}

	// Cette méthode ajoute une SOC et recherche récursivement tous ses enfants.
	// Le set évite d'ajouter ou de parcourir deux fois la même SOC.
	private void addAllChilds(Set<CxsSocieteInfo> leSet, CxsSocieteInfo laSOC) throws CxfException {
		if (laSOC == null)
			return;
		// On a trouvé au moins le parent
		leSet.add(laSOC);
		// Recursion runs only for children that were newly added to the set, so a branch already
		// collected from another id is not walked again.
		Collection<CxsSocieteInfo> lesEnfants = getListChildsAsInfo(laSOC.getId());
		for (CxsSocieteInfo lEnfant : lesEnfants) {
			// vrai si ajout
			if (leSet.add(lEnfant))
				// On doit ajouter les enfants
				addAllChilds(leSet, lEnfant);
		}
	}

	public CxsSocieteInfo findByNom(String societe) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[findByNom]");
		// Matches the exact name and returns only the first company found.
		return getFirst(new CxfCriteriaBuilder("nom", societe));
	}

}
