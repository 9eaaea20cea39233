package com.jalreria.framework.client.eventbus;

/**
 * Classe donnant des constantes pour le l'Event Bus
 * 
 *
 */
public class CxfEventConstants {

    /** Event envoyé lorsque l'on veut aller sur l'accueil */
    public static final String GOTO_ACCUEIL = "goToAccueil";

    /** Event envoyé lorsque l'on veut aller sur l'action principale */
    public static final String GOTO_MAIN_ACTION = "doMainAction";

    /** Event envoyé lorsque l'on veut maximiser le body */
    public static final String MAXIMIZE_BODY = "doMaxBody";

    /** Event envoyé pour recharger la page */
    public static final String RELOAD = "reload";

    /** Event envoyé lorsque l'on veut se déconnecter */
    public static final String LOGOUT = "logout";

    /** Event envoyé lorsque l'on veut afficher la barre des favoris */
    public static final String SHOW_FAVORIS_BAR = "showFavorisBar";

    /** Event envoyé lorsque l'on veut masquer la barre des favoris */
    public static final String HIDE_FAVORIS_BAR = "hideFavorisBar";

    /** Event envoyé lorsque l'on veut supprimer un favoris */
    public static final String DELETE_FAVORI = "delFavori";

    /** Event envoyé lorsque l'on veut ajouter un favoris */
    public static final String ADD_FAVORI = "addFavori";

    /** Event envoyé pour indiquer l'on veut afficher le spinning wheel */
    public static final String START_WORKING = "startWorking";

    /** Event envoyé pour indiquer qu'on arrête d'afficher le spinning wheel */
    public static final String STOP_WORKING = "stopWorking";

    /** Event envoyé lorsque la config est changée */
    public static final String APP_CONFIG_CHANGED = "appConfig";
    
    /** Event envoyé lorsque le nom ou version de l'application est changée */
    public static final String APP_VERSION_NAME_CHANGED = "appNameVersion";
    
    /** Event envoyé lorsque l'on a un changement de licence */
    public static final String APP_LICENSE_STATUS = "appLicenseStatus";
}
