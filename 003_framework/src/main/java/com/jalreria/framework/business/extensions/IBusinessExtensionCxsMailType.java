package com.jalreria.framework.business.extensions;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;

/**
 * BusinessExtension pour le CxsMailType
 * 
 * 
 */
public interface IBusinessExtensionCxsMailType extends IBusinessExtension {

    /**
     * Retourne la configuration du message selon le type de mail
     * 
     * @param mailTypeId
     * @param businessContext
     * @return CxsMailTypeInfo
     * 
     * @throws CxfException
     */
    public CxsMailTypeInfo getConfigMessage(String mailTypeId, CxfBusinessContext businessContext) throws CxfException;

    /**
     * retourne la liste des actions Html par type de mail
     * 
     * @param actions
     * @param CxsMailType
     * @param businessContext
     */
    public void getHTMLActions(CxfHashMap actions, String CxsMailType, CxfBusinessContext businessContext);

    /**
     * retourne l'action Html par type de mail
     * 
     * @param HtmlActionName
     * @param CxsMailType
     * @param locale
     * @param businessContext
     */
    public String getHTMLAction(String HtmlActionName, String CxsMailType, String locale, CxfBusinessContext businessContext);

    /**
     * Récupère l'objet de business pour instancier le contenu dynamique
     * 
     * @param objectName
     * @param businessContext
     * @return CxfBaseBusiness<?>
     * 
     * @throws CxfException
     */
    public CxfBaseBusiness<?> getBusinessObject(String objectName, CxfBusinessContext businessContext) throws CxfException;
}
