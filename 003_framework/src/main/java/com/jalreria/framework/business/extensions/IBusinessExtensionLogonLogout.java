package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfException;

import javax.servlet.http.HttpSession;

/**
 * Interface d'extension pour le logon et le logout
 * 
 * 
 */
public interface IBusinessExtensionLogonLogout extends IBusinessExtension {

    /**
     * Initialise l'utilisateur et le profil de la session
     * 
     * @param sessionContext
     * @throws CxfException
     */
    void logonInitUser(CxfSessionContext sessionContext) throws CxfException;

    /**
     * Valide l'utilisateur et le profil de la session
     * 
     * @param sessionContext
     * @throws CxfException
     */
    void validateLogon(CxfSessionContext sessionContext) throws CxfException;

    /**
     * Traitement post logon
     * 
     * @param sessionContext
     * @throws CxfException
     */
    void doAfterLogon(CxfSessionContext sessionContext) throws CxfException;

    /**
     * Traitement post logout
     * 
     * @param session
     */
    void onLogout(HttpSession session);
}
