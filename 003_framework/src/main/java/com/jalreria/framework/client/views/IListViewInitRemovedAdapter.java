package com.jalreria.framework.client.views;

/**
 * - Suppression des boutons de modification dans la liste
 * - Liste en lecture
 * - Edition impossible dans la liste
 * <p>
 * Bref une liste de résultats, avec recherche
 */
public class IListViewInitRemovedAdapter extends IListViewInitLinkedAdapter {

    @Override
    public boolean getListShowCreate() {
        // Same as read-only except that search stays on and statistics are also off.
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

    /**
     * Permet la recherche depuis la liste.
     */
    @Override
    public boolean getListShowSearch() {
        // Overridden explicitly, even though the parent already returns true, so that search stays
        // on if that default changes.
        return true;
    }

    @Override
    public boolean getListShowFavori() {
        return false;
    }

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

    @Override
    public boolean getListShowStatistiques() {
        return false;
    }
}
