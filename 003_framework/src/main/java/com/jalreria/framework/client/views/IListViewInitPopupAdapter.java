package com.jalreria.framework.client.views;

/**
 * ListViewInit pour une liste affichee en popup (sans recherche, favori ni panier)
 */
public class IListViewInitPopupAdapter extends IListViewInitLinkedAdapter {
    /**
     * Search, favourite and basket are hidden in a popup; the edit buttons keep their default, so
     * they stay visible.
     */
    @Override
    public boolean getListShowSearch() {
        return false;
    }

    @Override
    public boolean getListShowFavori() {
        return false;
    }

    @Override
    public boolean getListShowPanier() {
        return false;
    }
}
