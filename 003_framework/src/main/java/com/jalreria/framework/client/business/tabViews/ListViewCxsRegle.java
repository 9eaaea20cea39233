/*
 * Builds the grid view for rule records over the shared CxsRegleDS instance. A nested factory
 * creates it from an init handler, the constructor binds the inherited list view to that data
 * source, and getListeColumns supplies the columns the grid shows.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsRegleDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsRegle extends CxfListViewObject {
    /**
     * Lets code that only knows IListViewFactory create this view; each call returns a new
     * instance bound to the given init handler.
     */
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsRegle(initHandler);
        }
    }

    public ListViewCxsRegle(IListViewInit initHandler) {
        super(CxsRegleDS.getInstance(), initHandler);
        // The guard skips building the log string when logging is off; listDS is read only after
        // super() has run.
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        // Seven columns in display order: four text columns, then three checkbox columns for the
        // create, update and scheduled execution flags, each given 75.
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsRgl_objectName", 150),
                new CXTextListField(listDS, "cxsRgl_nom"),
                new CXTextListField(listDS, "cxsRgl_description"),
                new CXTextListField(listDS, "cxsRgl_mainActions", false),
                new CXCheckboxListField(listDS, "cxsRgl_executeOnCreate", 75),
                new CXCheckboxListField(listDS, "cxsRgl_executeOnUpdate", 75),
                new CXCheckboxListField(listDS, "cxsRgl_executeScheduled", 75)
        };
    }
}
