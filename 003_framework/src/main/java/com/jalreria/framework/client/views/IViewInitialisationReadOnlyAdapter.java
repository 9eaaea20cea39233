/*
 * Hides every list editing button, plus search, favourite, print, import, statistics, basket, main
 * toolbar and ABC status, and makes the list non-editable. View, filter, attached documents and
 * first fetch keep the parent's true. The detail form flags are not overridden and still return
 * true.
 */
package com.jalreria.framework.client.views;

/**
 * ViewInit en ReadOnly
 */
public class IViewInitialisationReadOnlyAdapter extends IViewInitialisationAdapter {

    // == MODIFICATIONS DESACTIVEES == //
    @Override
    public boolean getListShowCreate() {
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
    @Override
    public boolean getListShowPrint() {
        return false;
    }
    @Override
    public boolean getListIsEditable() {
        return false;
    }
    @Override
    public boolean getListShowImport() {
        return false;
    }
    @Override
    public boolean getListShowStatistiques() {
        return false;
    }
    @Override
    public boolean getListShowPanier() {
        return false;
    }
    @Override
    public boolean getListShowMainToolbar() {
        // With the main toolbar hidden, the list offers no toolbar buttons at all.
        return false;
    }
    @Override
    public boolean getListShowStatusABC() {
        return false;
    }
}
