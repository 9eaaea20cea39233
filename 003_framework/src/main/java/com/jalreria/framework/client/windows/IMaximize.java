package com.jalreria.framework.client.windows;

/**
 * Interface générique à utiliser pour rendre un objet d'une interface
 * maximisable ou non, via le bouton maximise de la fenêtre. L'objet doit être un
 * {@code Canvas}.
 * Cette interface permet de définir deux méthodes, exécutés lors de l'évènement
 * de maximization d'une fenêtre.
 */
public interface IMaximize {
    /**
     * Méthode qui sera éxécuté sur l'évènement onMaximize d'une fenêtre.
     */
    public void onMaximize();

    /**
     * Méthode qui sera éxécuté sur l'évènement onRestore d'une fenêtre.
     */
    public void onRestore();
}
