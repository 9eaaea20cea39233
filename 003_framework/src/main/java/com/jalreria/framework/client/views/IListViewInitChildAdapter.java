package com.jalreria.framework.client.views;

/**
 * Initialisation d'une liste d'objets fils, dont les boutons dependent du mode d'ouverture.
 */
public class IListViewInitChildAdapter extends IListViewInitLinkedAdapter {

    /**
     * Opening mode given by the caller; only the value 1 is treated as view mode.
     */
    private int mode;

    public IListViewInitChildAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton CREATE/AJOUT doit etre vu dans la liste
     */
    @Override
    public boolean getListShowCreate() {
        // In view mode the edit buttons (create, duplicate, update, update list, delete) are
        // hidden; in any other mode they are shown.
        return !isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton DUPLICATE doit etre vu dans la liste
     */
    @Override
    public boolean getListShowDuplicate() {
        return !isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton UPDATE doit etre vu dans la liste
     */
    @Override
    public boolean getListShowUpdate() {
        return !isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton UPDATE LIST doit etre vu dans la liste
     */
    @Override
    public boolean getListShowUpdateList() {
        return !isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton DELETE doit etre vu dans la liste
     */
    @Override
    public boolean getListShowDelete() {
        return !isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton EDITION doit etre vu dans la liste
     */
    @Override
    public boolean getListShowPrint() {
        // Print is the reverse of the edit buttons: it is shown only in view mode.
        return isModeView();
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton SEARCH est visible
     */
    @Override
    public boolean getListShowSearch() {
        // Search, filter, favourite, basket and ABC status are always hidden for a child list,
        // whatever the mode.
        return false;
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton FILTER doit etre vu dans la liste
     */
    @Override
    public boolean getListShowFilter() {
        return false;
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton Favori est visible
     */
    @Override
    public boolean getListShowFavori() {
        return false;
    }

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton Panier est visible
     */
    @Override
    public boolean getListShowPanier() {
        return false;
    }

    /**
     * mode VIEW <=> mode non editable
     *
     * @return true si liste doit etre eventuellement editable
     */
    @Override
    public boolean getListIsEditable() {
        // In view mode the list is never editable; in other modes it stays editable.
        return !isModeView();
    }

    /**
     * Allow hiding Status ABC
     *
     * @return true si statut ABC doit etre vu dans la liste
     */
    @Override
    public boolean getListShowStatusABC() {
        return false;
    }

    /**
     * @return vrai si on est en consultation (et pas en creation ou modif)
     */
    public boolean isModeView() {
        // Mode 1 is view mode; every other value, including 0 and negative values, counts as
        // create or edit.
        if (mode == 1) {
            return true;
        } else {
            return false;
        }
    }

}
