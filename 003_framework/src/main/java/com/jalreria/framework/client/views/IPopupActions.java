package com.jalreria.framework.client.views;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;

/**
 * Methodes utiles lorsqu'un choix se fait dans un popup :
 * - Accept
 * - Close
 * - Reception du criteria
 */
public interface IPopupActions {

    /**
     * Selection des enregistrements choisis dans le popup
     *
     * @param selRecords enregistrements selectionnes
     */
    void doSelect(Record[] selRecords);

    /**
     * Methode de fermeture d'un dialogue
     */
    void doClose();

    /**
     * Reception d'un criteria de selection
     *
     * @param baseCriteria criteria de selection
     */
    void selectCriteria(AdvancedCriteria baseCriteria);

}
