package com.jalreria.framework.client.windows;

/**
 * Interface à utiliser pour ouvrir des windows de sélections basées sur un
 * Gestionnaire CXF ({@link ManagerW}
 * 
 * @see ManagerW
 * @see IInitWinSelectField
 */
public interface IWinSelect {
    /**
     * Vrai si la sélection se ferme automatiquement (et exécute la méthode
     * {@link CxfWindowAction#onSave()}) lorsqu'on clique sur un objet dans la
     * liste.
     * 
     * @return vrai ou faux
     */
    boolean canSelect();

    /**
     * Unique méthode à implémenter qui sera executé lorsque la fenêtre de
     * sélection s'ouvre.
     */
    void execute();
}
