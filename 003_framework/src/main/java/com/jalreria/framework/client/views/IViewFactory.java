package com.jalreria.framework.client.views;

import com.smartgwt.client.widgets.Canvas;

/**
 * Fabrique de vue globale
 */
public interface IViewFactory {

    /**
     * Creation la vue
     *
     * @param viewParameters initialisation de la vue
     * @param viewActions actions de la vue
     * @return view creee
     */
    Canvas create(IViewInitialisation viewParameters, IViewAction viewActions);

    /**
     * @return ID de la fabrique
     */
    String getID();

    /**
     * @return Description de la fabrique
     */
    String getDescription();

}
