package com.jalreria.framework.business.extensions;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;

import java.util.List;

/**
 * Interface pour l'extension business CxsUtilisateurBusiness.
 * 
 * 
 */
public interface IBusinessExtensionCxsUtilisateur extends IBusinessExtension {
    /**
     * Traitement supplementaire avant la suppression sur la base de donnees
     * 
     * @param procInfo
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doBeforeDelete(CxsUtilisateurInfo procInfo, CxfBusinessContext businessContext) throws CxfException;

    /**
     * Traitement supplementaire après la suppression sur la base de donnees
     * 
     * @param procInfo
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doAfterDelete(CxsUtilisateurInfo procInfo, CxfBusinessContext businessContext) throws CxfException;

    /**
     * Traitement après la modification sur la base de donnees
     * 
     * @param procInfo
     * @param changedFields (nom des attributs qui ont etes modifies)
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doAfterUpdate(CxsUtilisateurInfo procInfo, List<String> changedFields, CxfBusinessContext businessContext) throws CxfException;

    /**
     * Validation du filtre de recherche
     * 
     * @param criteria
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doValidateFilter(CxfCriteriaBuilder criteria, CxfBusinessContext businessContext) throws CxfException;
}
