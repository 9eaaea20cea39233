/*
 * Default configuration for a combined list and detail view, answering both the list queries and
 * the detail form queries. List flags are all true, statistics included, with checkboxes off;
 * every form flag is true as well. Criteria, open parameters, initial values, disabled values and
 * saved state are null, the global open mode is 3 and the detail is not shown in a popup.
 * Subclasses such as the read-only adapter flip list flags while inheriting these form defaults.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;
import com.smartgwt.client.data.AdvancedCriteria;

import java.util.Collection;
import java.util.Map;

/**
 * ViewInit avec valeurs par defaut.
 */
public class IViewInitialisationAdapter implements IViewInitialisation {

    @Override
    public CXMainAction.Parameters getOpenParameters() {
        return null;
    }

    @Override
    public int getOpenMode() {
        // Default global open mode returned to whatever reads getOpenMode; no other value is
        // chosen here.
        return 3;
    }

    @Override
    public boolean getShowInPopup() {
        // False keeps detail records out of a popup.
        return false;
    }

    @Override
    public AdvancedCriteria getListForcedCriteria() {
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
    public boolean getListShowDocJoints() {
        return true;
    }

    @Override
    public boolean getListShowPrint() {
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
    public boolean getListShowFavori() {
        return true;
    }

    @Override
    public boolean getListShowPanier() {
        return true;
    }

    @Override
    public boolean getListDoFirstFetch() {
        return true;
    }

    @Override
    public Collection<String> getFormDisabledValues() {
        return null;
    }

    @Override
    public Map<String, Object> getFormInitialValues() {
        // Returned as a Map here, whereas IListViewActions.getFormInitialValues returns a Record.
        return null;
    }

    @Override
    public boolean getFormShowCreate() {
        return true;
    }

    @Override
    public boolean getFormShowDelete() {
        return true;
    }

    @Override
    public boolean getFormShowListe() {
        return true;
    }

    @Override
    public boolean getFormShowUpdate() {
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
    public boolean getListShowImport() {
        return true;
    }

    @Override
    public boolean getListShowStatistiques() {
        // True here, while IListViewInitLinkedAdapter defaults it to false.
        return true;
    }

    @Override
    public boolean getListShowView() {
        return true;
    }

    @Override
    public String getListViewState() {
        return null;
    }

    /**
     * Allow aware the view how it will be open (VIEW or STAY IN LIST)
     *
     * @return listView OpenParameters
     */
    @Override
    public CXMainAction.Parameters getListOpenParameters() {
        return null;
    }

    @Override
    public CXMainAction.Parameters getFormOpenParameters() {
        // Null detail form open parameters, alongside the null list ones above.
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
