package com.jalreria.framework.client.views;

import com.smartgwt.client.data.Record;

/**
 * Methodes utiles lorsqu'un choix se fait dans une vue globale.
 */
public interface IViewSelect {

    /**
     * verifie si la sélection est correcte
     *
     * @return true si la selection peut etre acceptee
     */
    boolean canSelect();

    /**
     * Retourne les enregistrements selectionnés
     *
     * @return selected records
     */
    Record[] getSelection();


    /**
     * Minimum popup size requested by the view; implementations provide the values.
     */
    int getMinPopupWidth();

    int getMinPopupHeight();
}
