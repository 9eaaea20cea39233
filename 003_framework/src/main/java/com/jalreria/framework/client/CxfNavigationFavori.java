/*
 * Keeps favourite actions as user preferences on the server rather than only in memory. addAction
 * saves the action's JSON through the preference service. Once the save succeeds, it publishes the
 * action as addFavori with the stored id; it does not add the action to lastActions. loadPrefs
 * replaces lastActions with the stored favourites, and getAsListGrid shows that list with a remove
 * icon that deletes both the preference and the row.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.Map;

/**
 * Favorite actions, stored as user preferences
 *
 *
 */
public class CxfNavigationFavori extends CxfNavigationAction {

    /**
     * The preference key is the action ID followed by the key value, so actionID "edit" with
     * pkValue "42" gives "edit42"; without a key value it is the action ID alone.
     */
    protected String getPrefID(String actionID, String pkValue) {
        return actionID + (pkValue != null ? pkValue : "");
    }

    @Override
    protected void addAction(String title, String actionID, String pkID, String pkValue,
            CXMainAction.Parameters openParameters) {
        final Action newAction = new Action(title, actionID, pkID, pkValue, openParameters);
        CXServicesUtils.getPreferenceService().savePref(0,
                getPrefID(actionID, pkValue), newAction.toJSONString(), new CxfAsyncCallback<Integer>() {

            @Override
            protected void doOnSuccess(Integer prefId) {
                CxfClientUtils.say(CxfTraductClient.getString("all.favoriSaved"));
                // The id returned by the service is kept as a string so the remove icon can later
                // pass it to deletePrefId.
                newAction.setAttribute("id", prefId + "");
                CxfEventBus.publish("addFavori", newAction);
            }
        });
    }

    public void loadPrefs(final CxfAsyncCallback<Void> myCallback) {
        CXServicesUtils.getPreferenceService().getPrefValues(Integer.valueOf(0),
                new CxfAsyncCallback<Map<String, String>>() {

            @Override
            protected void doOnSuccess(Map<String, String> result) {
                // A new list replaces the old one, so a grid built before this call is not given
                // the new list; call loadPrefs before getAsListGrid.
                lastActions = new RecordList();
                if (result != null) {
                    // Map keys are preference ids, and values are the JSON written by
                    // toJSONString.
                    for (String prefId : result.keySet()) {
                        Action record = new Action(result.get(prefId));
                        record.setAttribute("id", prefId);
                        lastActions.add(record);
                    }
                }
                // The caller's callback runs only after lastActions has been filled.
                myCallback.onSuccess(null);
            }
        });
    }

    public RecordList getAsRecodList() {
        return lastActions;
    }

    public ListGrid getAsListGrid() {
        // Passing false keeps the window open when a favourite is clicked.
        final ListGrid favGrid = super.getAsListGrid(false);
        favGrid.setShowHeader(false);

        CXRemoveIconListField deleteField = new CXRemoveIconListField("icon", new IRecordCallback() {

            @Override
            public void execute(final Record selRecord) {
                final String prefId = selRecord.getAttribute("id");
                CXServicesUtils.getPreferenceService().deletePrefId(Integer.valueOf(prefId),
                        new CxfAsyncCallback<Void>() {

                    @Override
                    protected void doOnSuccess(Void result) {
                        // The row is removed only after the server delete succeeds; delFavori then
                        // carries the removed id.
                        favGrid.removeData(selRecord);
                        CxfEventBus.publish("delFavori", prefId);
                    }
                });
            }
        });

        // Keeps the title field built by the base grid and adds the remove column after it.
        favGrid.setFields(new ListGridField[]{favGrid.getFields()[0], deleteField});
        return favGrid;
    }
}
