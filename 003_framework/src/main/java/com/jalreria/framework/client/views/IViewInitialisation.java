package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;

/**
 * Methodes pour configurer la liste et le detail associé
 */
public interface IViewInitialisation extends IListViewInit, IDetailViewInit {

    /**
     * @return Mode global d'ouverture
     */
    int getOpenMode();

    /**
     * @return VIEW OpenParameters
     */
    CXMainAction.Parameters getOpenParameters();

    /**
     * Allow to open DETAIL record in POPUP
     *
     * @return true if detail record is opened in popup
     */
    @Override
    boolean getShowInPopup();

}
