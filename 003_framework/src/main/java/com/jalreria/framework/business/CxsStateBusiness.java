package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsStateDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsStateInfo;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Business layer for states, found by matching the start of a postal code.
 */
public class CxsStateBusiness extends CxfBaseBusiness<CxsStateInfo> implements CxsStateDAO {
	protected static Logger logger = Logger.getLogger(CxsStateBusiness.class);

	public CxsStateBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsStateInfo.class);
	}

	@Override
	public Map<String, String> getForCPAndCountry(String cp, String country) throws CxfException {
		logger.info("[getForCPAndCountry]");
		// On retourne un haspMap...car on n'a qu'une sote de clefs
		// -stateId et villeNom
		// En effet, trouve une villeNom équivaut à le villeId sauf que il n'y a pas toujours de ville (ItemData) associé à la
		// villeNom trouvé. D'ou ce choix
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.add(new CxfCriteriaInfo("cxsCountry.id", country));
		filter.and();
		// Le cp est inséré comme littéral : on double les apostrophes
		filter.add(new CxfCriteriaInfo("code", "SUBSTRING('" + String.valueOf(cp).replace("'", "''") + "',1,LENGTH(XXX.code))"));
		// On teste
		CxsStateInfo stateInfo = this.getFirst(filter);
		// une fois trouvé, on peut chercher la ville, sachant que peut être null
		CxfCriteriaBuilder filterAdr = new CxfCriteriaBuilder();
		filterAdr.add(new CxfCriteriaInfo("cxsCountry.id", country));
		filterAdr.and();
		// Takes a town from any stored address with the same cp and country that has one.
		filterAdr.equal("cp", cp);
		filterAdr.and();
		filterAdr.isNotNull("ville");
		CxsAdresseInfo adresseInfo = (new CxsAdresseBusiness(getBusinessContext())).getFirst(filterAdr);
		// Avant de partir, doublon du retour car une seul adresse n'a peut être pas de ville mais donc un state.
		if (adresseInfo == null && stateInfo == null)
			return null;
		// ok du coup on remplit le hashmap
		CxfHashMap result = new CxfHashMap();
		if (stateInfo != null)
			result.add("stateId", stateInfo.getId().toString());
		if (adresseInfo != null)
			result.add("villeNom", adresseInfo.getVille());
		return result;
	}

	/**
	 * Sets state and, if empty, town on the given address from cp and country; values not found
	 * leave it unchanged.
	 */
	public void calculForCPAndCountry(CxsAdresseInfo adresseInfo, String cp, String country) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[calculForCPAndCountry]");
		// Cette méthode existe pour optimiser la recherche d'un state et ville à partir d'un cp et d'un country
		// Soit il n'y a qu'un state pour ce cp et celà est obligatoire
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.add(new CxfCriteriaInfo("cxsCountry.id", country));
		filter.and();
		// Le cp est inséré comme littéral : on double les apostrophes
		filter.add(new CxfCriteriaInfo("code", "SUBSTRING('" + String.valueOf(cp).replace("'", "''") + "',1,LENGTH(XXX.code))"));
		// On teste
		CxsStateInfo stateInfo = this.getFirst(filter);
		// Est ce utile set le state ? il n'aura pas changé...
		if (stateInfo != null)
			adresseInfo.setCxsState(stateInfo);
		if (CxfJavaUtils.isValeurVide(adresseInfo.getVille())) {
			// retrouver la ville.
			CxfCriteriaBuilder filterAdr = new CxfCriteriaBuilder();
			filterAdr.add(new CxfCriteriaInfo("cxsCountry.id", country));
			filterAdr.and();
			filterAdr.equal("cp", cp);
			filterAdr.and();
			filterAdr.isNotNull("ville");
			CxsAdresseInfo adresseVilleInfo = (new CxsAdresseBusiness(getBusinessContext())).getFirst(filterAdr);
			if (adresseVilleInfo != null)
				adresseInfo.setVille(adresseVilleInfo.getVille());
		}
	}
}
