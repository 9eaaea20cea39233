/*
 * Turns list actions on one data source's object type into either event-bus requests or detail
 * windows built directly. The view, double-click, create, duplicate and update handlers each check
 * the Alt key at the moment of the call. With Alt held they build a WinShowDetail from the
 * source's primary-key attribute and the record's key value. Otherwise they publish a CXMainAction
 * on the "doMainAction" topic, with an action ID derived from the object name. The three getForm*
 * hooks return null here and are read on each call, so a subclass that overrides them changes both
 * paths at once. Delete, print, attached documents and the permission checks go straight to the
 * data source or CxfClientUtils, keyed by the same object name.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.EventHandler;

import java.util.Collection;
import java.util.Map;

/**
 * Actions de liste : publie les actions principales sur le bus d'evenements
 * (ou ouvre directement un detail si la touche Alt est enfoncee).
 */
public class IListViewActionsLinkedAdapter implements IListViewActions {

    /**
     * Set once by the constructor and read by every action for the object name and key values, so
     * a null source makes the first action throw a NullPointerException; protected so the popup
     * subclass reuses it.
     */
    protected CxfGwtRpcDataSource objectDS;


    public IListViewActionsLinkedAdapter(CxfGwtRpcDataSource objectDS) {
        this.objectDS = objectDS;
    }


    @Override
    public void doView(Record listRecord) {
        // The Alt state is read when the handler runs, not when the list was built; the shortcut
        // passes 0 and true with the three form hooks, while the bus path sends the list record
        // itself plus open parameters.
        if (EventHandler.altKeyDown()) {
            // View shortcut (New window directly)
            new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 0, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
        } else {

            CxfEventBus.publish("doMainAction", new CXMainAction(
                    CxfSharedUtils.getActionIDForView(objectDS.getCxObjectName()),
                    listRecord,
                    getFormOpenParams()));
        }
    }

    @Override
    public void doDblClick(Record listRecord) {
        // Same body as doView, so the two behave alike only as long as both are edited together.
        if (EventHandler.altKeyDown()) {
            // View shortcut (New window directly)
            new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 0, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
        } else {

            CxfEventBus.publish("doMainAction", new CXMainAction(
                    CxfSharedUtils.getActionIDForView(objectDS.getCxObjectName()),
                    listRecord,
                    getFormOpenParams()));
        }
    }

    @Override
    public void doSearch() {
        CxfEventBus.publish("doMainAction", new CXMainAction(
                CxfSharedUtils.getActionIDForSearch(objectDS.getCxObjectName())));
    }

    @Override
    public void doCreate() {
        // No record is involved: the shortcut passes a null key with 1, and the bus path sends
        // getFormInitialValues (null by default) instead of a record.
        if (EventHandler.altKeyDown()) {
            // Create shortcut (New window directly)
            new WinShowDetail(null, objectDS.getCxPKAttribute(), null, 1, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
        } else {

            CxfEventBus.publish("doMainAction", new CXMainAction(
                    CxfSharedUtils.getActionIDForCreate(objectDS.getCxObjectName()),
                    getFormInitialValues(),
                    getFormOpenParams()));
        }
    }

    @Override
    public void doDuplicate(Record listRecord) {
        // Key taken from the selected record and passed with 4; the bus path sends that record so
        // the listener can copy from it.
        if (EventHandler.altKeyDown()) {
            // Duplicate shortcut (New window directly)
            new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 4, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
        } else {

            CxfEventBus.publish("doMainAction", new CXMainAction(
                    CxfSharedUtils.getActionIDForDuplicate(objectDS.getCxObjectName()),
                    listRecord,
                    getFormOpenParams()));
        }
    }

    @Override
    public void doUpdate(Record listRecord) {
        // Key taken from the selected record and passed with 2.
        if (EventHandler.altKeyDown()) {
            // Update shortcut (New window directly)
            new WinShowDetail(null, objectDS.getCxPKAttribute(), objectDS.getCxPKValue(listRecord), 2, true, getFormInitialValues(), getFormOpenParams(), getFormDisabledValues());
        } else {

            CxfEventBus.publish("doMainAction", new CXMainAction(
                    CxfSharedUtils.getActionIDForUpdate(objectDS.getCxObjectName()),
                    listRecord,
                    getFormOpenParams()));
        }
    }

    @Override
    public void doDelete(Record[] listRecord) {
        // A generic source receives the whole array in a single removeLOT call with null as first
        // argument.
        if (objectDS instanceof CxfGenericGwtRpcDataSource) {
            ((CxfGenericGwtRpcDataSource) objectDS).removeLOT(null, listRecord);
        } else {
            // Other sources get one removeData per record, in array order; an empty array makes no
            // call and a null array throws in the loop.
            for (Record record : listRecord) {
                objectDS.removeData(record);
            }
        }
    }

    @Override
    public Record getFormInitialValues() {
        // Default hooks return null; subclasses override them to preset, parameterise or lock
        // fields of the opened form.
        return null;
    }

    @Override
    public Map<String, String> getFormOpenParams() {
        return null;
    }

    @Override
    public Collection<String> getFormDisabledValues() {
        return null;
    }

    @Override
    public void doOrganisation(Record listRecord) {
        // Always published on the bus, with no Alt shortcut and without open parameters.
        CxfEventBus.publish("doMainAction",
                new CXMainAction(CxfSharedUtils.getActionIDForShowOrg(objectDS.getCxObjectName()),
                        listRecord));
    }

    @Override
    public void doStat(Record listRecord) {
        CxfEventBus.publish("doMainAction",
                new CXMainAction(CxfSharedUtils.getActionIDForShowStat(objectDS.getCxObjectName()),
                        listRecord));
    }

    /**
     * Empty by default; subclasses add context-menu, import and basket-change handling.
     */
    @Override
    public void doContextMenuAction(String menuId, Record[] listRecord) {
    }

    @Override
    public void doImportFile() {
    }

    @Override
    public void doImportJSON() {
    }

    @Override
    public void doShowPanier() {
        CxfEventBus.publish("doMainAction", new CXMainAction(
                CxfSharedUtils.getActionIDForShowPanier(objectDS.getCxObjectName())));
    }

    @Override
    public void doPanierChanged() {
    }


    @Override
    public void doClickDocJoints(Record listRecord, IVoidCallback callback) {
        // Delegates with the object name; the callback is passed through untouched.
        CxfClientUtils.executeDocJoints(objectDS.getCxObjectName(), listRecord, callback);
    }

    @Override
    public void doClickPrint(Record[] selRecords) {
        CxfClientUtils.executePrint(objectDS.getCxObjectName(), selRecords);
    }


    @Override
    public boolean canCreate() {
        // Asks the connected user each time, so a change of user or rights takes effect on the
        // next call.
        return CxfClientUtils.getConnectedUser().canCreate(objectDS.getCxObjectName());
    }

    @Override
    public boolean canUpdate(Record record) {
        // The record argument is not consulted; the answer depends only on the object name.
        return CxfClientUtils.getConnectedUser().canUpdate(objectDS.getCxObjectName());
    }

    @Override
    public boolean canDelete(Record record) {
        return CxfClientUtils.getConnectedUser().canDelete(objectDS.getCxObjectName());
    }


}
