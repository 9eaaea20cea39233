/*
 * Collects navigation actions as grid records and turns a chosen one into a doMainAction event on
 * the event bus. The add* methods build a title, an action ID and an optional key attribute and
 * value, then hand them to addAction, which subclasses override to change where actions are kept;
 * the base version appends them to lastActions. getAsListGrid shows lastActions as a clickable
 * list. A click on the title cell goes through publishActionEvent, which builds a record holding
 * only the key and publishes it with the action ID and the open parameters.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.util.JSON;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import java.util.Map;

/**
 * Keeps a list of navigation actions and publishes them on the event bus
 *
 *
 */
public class CxfNavigationAction {

    /**
     * Action stores its data as record attributes (title, actionID, pkID, pkValue, openParams), so
     * one instance can be shown as a grid row and also turned into JSON and back.
     */
    public static class Action extends ListGridRecord {

        /**
         * Rebuilds an Action from text produced by toJSONString; the decoded attributes are taken
         * as they are, without checks.
         */
        public Action(String jsonString) {
            setJsObj(JSON.decode(jsonString));
        }

        public Action(String title, String actionId, String pkAttribute, String pkValue,
                CXMainAction.Parameters openParameters) {
            setTitle(title);
            setActionID(actionId);
            setPkID(pkAttribute);
            setPkValue(pkValue);
            // Open parameters are stored only when both the Parameters object and its map exist.
            // Otherwise openParams stays unset, and publishActionEvent then passes null.
            if (openParameters != null && openParameters.getAllParams() != null) {
                setOpenParams(openParameters.getAllParams());
            }
        }

        public String toJSONString() {
            return JSON.encode(getJsObj());
        }

        public String getTitle() {
            return getAttribute("title");
        }

        public void setTitle(String title) {
            setAttribute("title", title);
        }

        public String getActionID() {
            return getAttribute("actionID");
        }

        public void setActionID(String actionID) {
            setAttribute("actionID", actionID);
        }

        public String getPkID() {
            return getAttribute("pkID");
        }

        public void setPkID(String pkID) {
            setAttribute("pkID", pkID);
        }

        public String getPkValue() {
            return getAttribute("pkValue");
        }

        public void setPkValue(String pkValue) {
            setAttribute("pkValue", pkValue);
        }

        public void setOpenParams(Map<String, String> openParams) {
            setAttribute("openParams", openParams);
        }

        /**
         * An overload, not an override of Object.equals: it matches on action ID and key value and
         * treats two null keys as equal. For example, ("view", null) matches an action with no key
         * but not one whose pkValue is "42". actionID must be non-null, or the call throws a
         * NullPointerException.
         */
        public boolean equals(String actionID, String pkValue) {
            return actionID.equals(getActionID()) && ((pkValue == null && getPkValue() == null) || (pkValue != null && pkValue.equals(getPkValue())));
        }
    }
    /**
     * Actions in the order they were added; subclasses read, reorder or replace this list, and the
     * grid built by getAsListGrid is given it as its data.
     */
    protected RecordList lastActions = new RecordList();

    /**
     *
     * @param cxDS
     * @param title : Title + Pk displayed
     * @param record : record holding the pk value
     */
    public void addActionView(CxfGwtRpcDataSource cxDS, String title, Record record, CXMainAction.Parameters openParams) {
        // The key attribute name comes from the data source and its value from the record, so this
        // entry reopens that one record; the view icon is put in front of the title.
        addAction(CxfClientUtils.getCXIconHTML(CxfLookConstants.TOOLBAR_BUTTON_VIEW) + " " + title, CxfSharedUtils.getActionIDForView(cxDS.getCxObjectName()), cxDS.getCxPKAttribute(), record.getAttributeAsString(cxDS.getCxPKAttribute()), openParams);
    }

    public void addActionList(CxfGwtRpcDataSource cxDS, CXMainAction.Parameters openParameters) {
        // The default title is the translated text for the key <objectName>.titreListe.
        addActionList(cxDS, CxfTraductClient.getString(cxDS.getCxObjectName() + ".titreListe"), openParameters);
    }

    public void addActionList(CxfGwtRpcDataSource cxDS, String title) {
        addActionList(cxDS, title, null);
    }

    public void addActionList(CxfGwtRpcDataSource cxDS, String title, CXMainAction.Parameters openParameters) {
        addAction(CxfClientUtils.getCXIconHTML(CxfLookConstants.TOOLBAR_BUTTON_LISTE) + " " + title, CxfSharedUtils.getActionID(cxDS.getCxObjectName()), null, null, openParameters);
    }

    public void addActionMenu(String title, String actionID) {
        addAction(title, actionID, null, null, null);
    }

    public void addActionMenu(String title, String actionID, CXMainAction.Parameters openParameters) {
        addAction(title, actionID, null, null, openParameters);
    }

    /**
     * The base store appends every action, even when the same action and key are already in the
     * list; CxfNavigationHistory and CxfNavigationFavori replace this behaviour.
     */
    protected void addAction(String title, String actionID, String pkID, String pkValue,
            CXMainAction.Parameters openParameters) {
        Action newAction = new Action(title, actionID, pkID, pkValue, openParameters);
        lastActions.add(newAction);
    }

    protected ListGrid getAsListGrid(final boolean destroyIfActionSelected) {
        final ListGrid navList = new CXListGrid() {
            @Override
            protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
                // Keeps any CSS the grid already sets for the cell and adds a pointer cursor, so
                // every row looks clickable.
                String superValues = super.getCellCSSText(record, rowNum, colNum);
                if (superValues == null) {
                    return "cursor:pointer;cursor:hand;";
                } else {
                    return superValues + "cursor:pointer;cursor:hand;";
                }
            }
        };
        ListGridField actionField = new ListGridField("title", "Action");
        actionField.setCellFormatter(new CellFormatter() {
            @Override
            public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                // Wraps the title in a coloured, underlined font tag; the title may already
                // contain icon HTML added by addActionView or addActionList.
                return "<font color='0088FF'><u>" + (String) value + "</u></font>";
            }
        });
        navList.setFields(actionField);
        navList.setData(lastActions);

        navList.addCellClickHandler(new CellClickHandler() {
            @Override
            public void onCellClick(CellClickEvent event) {
                if (event.getColNum() != 0) {//Title is the only clickable element of the grid
                    return;
                }
                publishActionEvent(event.getRecord());
                if (destroyIfActionSelected) {
                    // When the list sits in a popup, the window holding the grid is closed after
                    // the event is published.
                    CxfClientUtils.destroyParentWindow(navList);
                }
            }
        });
        return navList;
    }

    public void publishActionEvent(Record actionRecord) {
        Map<String, String> openParams = null;
        // Open parameters are read as a map only when the attribute exists; otherwise null is
        // passed on.
        if (actionRecord.getAttribute("openParams") != null) {
            openParams = actionRecord.getAttributeAsMap("openParams");
        }
        publishActionEvent(actionRecord.getAttributeAsString("actionID"), actionRecord.getAttributeAsString("pkID"),
                actionRecord.getAttributeAsString("pkValue"), openParams);
    }

    protected void publishActionEvent(String actionID, String pkID, String pkValue, Map<String, String> openParams) {
        Record viewRecord = new Record();
        // The key is set only for keyed actions, so a list or menu action gets an empty record.
        // For example, pkID "id" with pkValue "42" gives a record {id: "42"}.
        if (pkValue != null) {
            viewRecord.setAttribute(pkID, pkValue);
        }
        // Listeners of doMainAction receive the action ID, this record and the parameters; the
        // caller gets nothing back.
        CxfEventBus.publish("doMainAction", new CXMainAction(actionID, viewRecord, openParams));
    }
}
