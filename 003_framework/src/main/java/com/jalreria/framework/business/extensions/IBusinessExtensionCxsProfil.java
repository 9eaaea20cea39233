package com.jalreria.framework.business.extensions;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilInfo;

import java.util.List;
import java.util.Map;

/**
 * Interface du business cxsBusinessProfil
 * 
 * 
 */
public interface IBusinessExtensionCxsProfil extends IBusinessExtension {

    /**
     * Retourne le business externe associe au profil
     * 
     * @param contexte
     * @param profilId peut etre null
     * 
     * @return CxfBaseBusiness
     * 
     * @throws CxfException
     */
    CxfBaseBusiness<?> getExternalBusiness(CxfBusinessContext contexte, Integer profilId) throws CxfException;

    /**
     * Retourne la liste des objets associees au profil
     * 
     * @param contexte
     * 
     * @return List des actions sur les objets
     * 
     * @throws CxfException
     */
    List<String> getExternalObjectsActions(CxfBusinessContext contexte) throws CxfException;

    /**
     * Modification des droits sur les menus
     * 
     * @param contexte
     * 
     * @return Map de FormName et Permission
     * 
     * @throws CxfException
     */
    Map<String, String> getExternalMenusRights(CxfBusinessContext contexte) throws CxfException;

    /**
     * Interface de creation d'un profil externe pour une application
     * 
     * @param applicationCode
     * @param businessContext
     * 
     * @throws CxfException
     * @return cxsProfilInfo
     */
    CxsProfilInfo createExternalProfil(String applicationCode, CxfBusinessContext businessContext) throws CxfException;
}
