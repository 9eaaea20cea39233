package com.jalreria.framework.client.views;

import com.smartgwt.client.data.AdvancedCriteria;

/**
 * Methodes globales utilisees dans une vue
 */
public interface IViewAction {

    /**
     * Selection dans la vue
     */
    void doViewSelect();

    /**
     * Reception d'un criteria de selection
     *
     * @param baseCriteria criteria de selection
     */
    void selectCriteria(AdvancedCriteria baseCriteria);

}
