package com.jalreria.framework.business.extensions;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsLocalInfo;

import java.util.Collection;

/**
 * BusinessExtension pour le CxsLocal
 * 
 * 
 */
public interface IBusinessExtensionCxsLocal extends IBusinessExtension {

    /**
     * Traitement apres la lecture d'un local
     * 
     * @param local
     * @param first
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doAfterFirst(CxsLocalInfo local, boolean first, CxfBusinessContext businessContext) throws CxfException;

    /**
     * Traitement apres la lecture d'une liste de locaux
     * 
     * @param locals
     * @param first
     * @param businessContext
     * 
     * @throws CxfException
     */
    void doAfterList(Collection<CxsLocalInfo> locals, boolean first, CxfBusinessContext businessContext) throws CxfException;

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
