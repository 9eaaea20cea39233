package com.dorvedex.chronolist.web;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;
import com.dorvedex.chronolist.business.CdsDBChangesBusiness;
import com.dorvedex.chronolist.business.CdsMenuBusiness;
import com.dorvedex.chronolist.business.CdsScreenBusiness;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.business.CdsTableFieldBusiness;
import com.dorvedex.chronolist.business.dao.CdsDBChangesDAO;
import com.dorvedex.chronolist.business.dao.CdsMenuDAO;
import com.dorvedex.chronolist.business.dao.CdsScreenDAO;
import com.dorvedex.chronolist.business.dao.CdsTableDAO;
import com.dorvedex.chronolist.business.dao.CdsTableFieldDAO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Facade del acceso a las capas de servicios
 *
 */
public class AppBusinessFacade extends CxfBusinessFacade {

    /**
     * Business para CDS Menu
     * @param sess la session server de l'utilisateur
     * @return le business manager du menu
     */
    public static CdsMenuDAO getCdsMenuBusiness(HttpSession sess) {
        // In mock mode every getter returns null, so callers must handle a missing business
        // object.
        if (CxfServerConfig.getInstance().isUseMocks()) {
            return null;
        } else {
            // Each call builds a new business object with a fresh context taken from the session;
            // nothing is cached.
            return new CdsMenuBusiness(CxfWebUtils.getNewBusinessContext(sess));
        }
    }

    /**
     * Business pour les ecrans de base
     * @param sess la session server de l'utilisateur
     * @return le manager de la table des ecrans
     */
    public static CdsScreenDAO getCdsScreenBusiness(HttpSession sess) {
        if (CxfServerConfig.getInstance().isUseMocks()) {
            return null;
        } else {
            return new CdsScreenBusiness(CxfWebUtils.getNewBusinessContext(sess));
        }
    }

    /**
     * Business pour la table historique des commandes structurelles
     * @param sess la session server de l'utilisateur
     * @return le manager de la table des structures de base de donnees
     */
    public static CdsDBChangesDAO getCdsDBChangesBusiness(HttpSession sess) {
        if (CxfServerConfig.getInstance().isUseMocks()) {
            return null;
        } else {
            return new CdsDBChangesBusiness(CxfWebUtils.getNewBusinessContext(sess));
        }
    }

    /**
     * Business per a Table Table Fields
     * @param sess la session server de l'utilisateur
     * @return le manager des colonnes de champs DBA
     */
    public static CdsTableFieldDAO getCdsTableFieldBusiness(HttpSession sess) {
        if (CxfServerConfig.getInstance().isUseMocks()) {
            return null;
        } else {
            return new CdsTableFieldBusiness(CxfWebUtils.getNewBusinessContext(sess));
        }
    }

    /**
     * Business per a Table Tables 
     * @param sess la session server de l'utilisateur
     * @return le manager de la table DBA
     */
    public static CdsTableDAO getCdsTableBusiness(HttpSession sess) {
        if (CxfServerConfig.getInstance().isUseMocks()) {
            return null;
        } else {
            return new CdsTableBusiness(CxfWebUtils.getNewBusinessContext(sess));
        }
    }

    /**
     * Logger
     */
    protected static Logger logger = Logger.getLogger(AppBusinessFacade.class);

    /**
     * Obtenir le business d'un objet par son nom, en appelant par reflexion get[ObjectName]Business
     * @param objectName nom de l'objet
     * @param session la session HTTP
     * @return le business, ou null si introuvable
     */
    public static CxfBaseBusiness getByObjectName(String objectName, HttpSession session) {
        // Finds a getter by naming convention: "cdsTable" becomes getCdsTableBusiness. An empty
        // name throws StringIndexOutOfBoundsException, which is not caught.
        try {
            String methodName = "get" + objectName.substring(0, 1).toUpperCase() + objectName.substring(1) + "Business";
            logger.info("[getByObjectName] Facade." + methodName + "");
            Class[] getBusinessMethodArgClass = { HttpSession.class };
            Object[] getBusinessMethodArgValue = { session };
            // Only public methods taking exactly one HttpSession match; the lookup is case
            // sensitive after the first letter.
            Method getBusinessMethod = AppBusinessFacade.class.getMethod(methodName, getBusinessMethodArgClass);
            logger.info("[getByObjectName] Method found");
            // The getters are static, so the target is null.
            Object businessObject = getBusinessMethod.invoke(null, getBusinessMethodArgValue);
            logger.info("[getByObjectName] invoke ok");
            // The getters declare DAO return types; a result that is not a CxfBaseBusiness throws
            // ClassCastException here, which is not caught.
            return (CxfBaseBusiness) businessObject;
        } catch (NoSuchMethodException NMException) {
            logger.warn("[getByObjectName] NoSuchMethodException " + NMException.getMessage());
        } catch (IllegalAccessException iaException) {
            logger.warn("[getByObjectName] IllegalAccessException " + iaException.getMessage());
        } catch (InvocationTargetException itException) {
            // The exception raised inside the getter is logged, not the wrapper, and null is
            // returned.
            logger.warn("[getByObjectName] InvocationTargetException " + itException.getTargetException().getMessage());
        }
        // Reached for an unknown name, inaccessible method or failing getter; mock mode also
        // yields null through the normal path.
        return null;
    }
}
