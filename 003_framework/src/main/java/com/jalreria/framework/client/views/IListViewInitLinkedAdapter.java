/*
 * Default answers for every IListViewInit query, so list variants override only what differs. All
 * toolbar flags are true except checkboxes and statistics; criteria, saved state and open
 * parameters are null, and initListe does nothing. The popup, read-only, removed and child
 * variants are built by switching chosen flags to false, or to a mode-dependent value in the child
 * variant.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;
import com.smartgwt.client.data.AdvancedCriteria;

/**
 * ListViewInit avec valeurs par defaut.
 */
public class IListViewInitLinkedAdapter implements IListViewInit {

    @Override
    public AdvancedCriteria getListForcedCriteria() {
        // Null means no criteria are imposed on the list.
        return null;
    }

    @Override
    public boolean getListShowCreate() {
        return true;
    }

    @Override
    public boolean getListShowDuplicate() {
        return true;
    }

    @Override
    public boolean getListShowUpdate() {
        return true;
    }

    @Override
    public boolean getListShowUpdateList() {
        return true;
    }

    @Override
    public boolean getListShowDelete() {
        return true;
    }

    @Override
    public boolean getListShowSearch() {
        return true;
    }

    @Override
    public boolean getListShowFilter() {
        return true;
    }

    @Override
    public boolean getListShowDocJoints() {
        return true;
    }

    @Override
    public boolean getListShowPrint() {
        return true;
    }

    @Override
    public boolean getListShowFavori() {
        return true;
    }

    @Override
    public boolean getListShowPanier() {
        return true;
    }

    @Override
    public boolean getListDoFirstFetch() {
        // The list loads its data once by itself without waiting for a search.
        return true;
    }

    @Override
    public boolean getListShowCheckboxes() {
        return false; //Pas de checkbox de selection par defaut.
    }

    @Override
    public boolean getListIsEditable() {
        return true;
    }

    @Override
    public void initListe() {
        //Rien...
    }

    @Override
    public String getListViewState() {
        // Null marks a list that is not being restored from a saved state.
        return null;
    }

    @Override
    public boolean getListShowImport() {
        return true;
    }

    @Override
    public boolean getListShowStatistiques() {
        // Statistics hidden here, unlike IViewInitialisationAdapter, which returns true.
        return false;
    }

    @Override
    public boolean getListShowView() {
        return true;
    }

    /**
     * Allow aware the View how it will be open (VIEW or STAY IN LIST)
     *
     * @return View openParameters
     */
    @Override
    public CXMainAction.Parameters getListOpenParameters() {
        return null;
    }

    @Override
    public boolean getListShowMainToolbar() {
        return true;
    }

    @Override
    public boolean getListShowStatusABC() {
        return true;
    }

}
