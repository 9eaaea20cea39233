package com.jalreria.framework.client.views;

/**
 * permet de constituer simplement une liste en readonly (que la vue pour pouvoir naviguer jusqu'a la fiche)
 */
public class IListViewInitReadOnlyAdapter extends IListViewInitLinkedAdapter {

    // == MODIFICATIONS DESACTIVEES == //

    @Override
    public boolean getListShowCreate() {
        // All edit buttons are hidden, so only view remains to reach the record.
        return false;
    }

    @Override
    public boolean getListShowDuplicate() {
        return false;
    }

    @Override
    public boolean getListShowUpdate() {
        return false;
    }

    @Override
    public boolean getListShowUpdateList() {
        return false;
    }

    @Override
    public boolean getListShowDelete() {
        return false;
    }


    // == AUTRES OPTIONS DESACTIVEES == //

    @Override
    public boolean getListShowSearch() {
        return false;
    }

    @Override
    public boolean getListShowFavori() {
        return false;
    }

    /**
     * Filter, print, document links and the toolbar keep their defaults, so filtering stays
     * available.
     */
    @Override
    public boolean getListIsEditable() {
        return false;
    }


    @Override
    public boolean getListShowPanier() {
        return false;
    }

    @Override
    public boolean getListShowImport() {
        return false;
    }


}
