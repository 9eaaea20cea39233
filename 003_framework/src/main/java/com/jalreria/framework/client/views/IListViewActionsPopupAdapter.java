/*
 * Replaces the parent's bus routing with direct WinShowDetail construction for view, double-click,
 * create, duplicate and update, without checking Alt, and turns search into a no-op. Actions not
 * overridden here, such as delete, organisation, statistics, basket and print, keep the parent's
 * behaviour.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.smartgwt.client.data.Record;

/**
 * Classe permettant de gerer une liste (et ses options) dans un popup => appelle directement des details en popup au lieu de lancer l'action principale associee.
 */
public class IListViewActionsPopupAdapter extends IListViewActionsLinkedAdapter {

    /**
     * Fixed at construction, true through the one-argument constructor; only doView passes it,
     * while duplicate and update always pass true.
     */
    private final boolean canUpdate;


    public IListViewActionsPopupAdapter(CxfGwtRpcDataSource objectDS) {
        this(objectDS, true);
    }

    public IListViewActionsPopupAdapter(CxfGwtRpcDataSource objectDS, boolean canUpdate) {
        super(objectDS);
        this.canUpdate = canUpdate;
    }


    @Override
    public void doView(Record listRecord) {
        new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 0, canUpdate, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
    }

    @Override
    public void doDblClick(Record listRecord) {
        // Delegates so a double-click follows the same popup path as view.
        doView(listRecord);
    }

    @Override
    public void doSearch() {
        // Rien => desactivé en popup
    }

    @Override
    public void doCreate() {
        // Uses the shorter constructor: no key, with 1 and the form hooks.
        new WinShowDetail(objectDS.getCxPKAttribute(), 1, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
    }

    @Override
    public void doDuplicate(Record listRecord) {
        new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 4, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
    }

    @Override
    public void doUpdate(Record listRecord) {
        new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 2, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
    }

}
