package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCompteurDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCompteurInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
Gestion des compteurs 
 */
public class CxsCompteurBusiness extends CxfBaseBusiness<CxsCompteurInfo> implements CxsCompteurDAO {
	protected static Logger logger = Logger.getLogger(CxsCompteurBusiness.class);

	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsCompteurBusiness(CxfBusinessContext context) {
		super(context, CxsCompteurInfo.class);
	}

	/**
	 * Verifier l'existence d'une clé dans la table compteur
	 * @param fieldName clé primaire à vérifier
	 * @return true si la clé primaire existe dans la table
	 * @exception CxfException 
	 */
	public boolean existKey(String fieldName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[existKey]");
		}
		
		// Any count above zero means the key is present.
		if (count(new CxfCriteriaBuilder("fieldName", fieldName)).intValue() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Récupérer la prochaine valeur de la clé
	 * @param fieldName la clé dont on veut la prochaine valeur
	 * @return la prochaine valeur de la clé
	 * @exception CxfException 
	 */
	public String getNextKey(String fieldName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getNextKey]");
		}
		return generateKeys(fieldName, 1).get(0);
	}

	/**
	 * Générer des clés
	 * @param fieldName la clé dont on veut générer des valeurs
	 * @param nbToGenerate le nombre de valeurs à générer
	 * @return la liste des valeurs
	 * @exception CxfException 
	 */
	public List<String> generateKeys(String fieldName, int nbToGenerate) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[generateKeys]");
		}

		CxsConcurrencyBusiness cxsConcurrencyBusiness = new CxsConcurrencyBusiness(getBusinessContext());
		try {
			// The key is locked per object and field so two sessions cannot hand out the same
			// counter values.
			cxsConcurrencyBusiness.blockKey(objectName + "." + fieldName);
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
		try {
			beginTransaction();

			// Assumes a counter row exists for fieldName; otherwise a null pointer is raised and
			// the transaction rolled back.
			CxsCompteurInfo compteurInfo = getFirst(new CxfCriteriaBuilder("fieldName", fieldName));

			List<String> result = new ArrayList<String>();

			int i = 0;
			// Each value is produced before incrementing: starting at counter 5 with 3 requested,
			// values for 5, 6, 7 are returned and the counter ends at 8.
			while (i < nbToGenerate) {
				result.add(compteurInfo.generateNextValue());
				compteurInfo.setCompteur(compteurInfo.getCompteur() + 1);
				i++;
			}

			// nextValue stores the value the next call will hand out first.
			compteurInfo.setNextValue(compteurInfo.generateNextValue());
			update(compteurInfo, Arrays.asList("compteur", "nextValue"));
			commitTransaction();

			return result;
		} catch (Exception ex) {
			logger.error("[generateKeys] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		} finally {
			// The lock is released even when generation fails.
			cxsConcurrencyBusiness.releaseKey(objectName + "." + fieldName);
		}
	}
}
