/*
 * Provides the grid view for rule detail rows, either over the shared CxsRegleDetailDS instance or
 * over a data source the caller passes in. The factory uses only the default-source constructor,
 * and getListeColumns fixes the four columns whichever source is used.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsRegleDetailDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsRegleDetail extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsRegleDetail(initHandler);
        }
    }

    /**
     * Default constructor used by the factory; it binds the view to the shared rule detail source
     * and logs creation when logging is on.
     */
    public ListViewCxsRegleDetail(IListViewInit initHandler) {
        super(CxsRegleDetailDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    /**
     * Lets a caller bind the same view to another CxfGwtRpcDataSource; the columns still name the
     * cxsRgld_ fields, whatever source is given.
     */
    public ListViewCxsRegleDetail(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
        super(ds, initHandler);
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        // The order column comes first as an integer field given 50, followed by description,
        // action and condition as text.
        return new ListGridField[]{
                new CXIntegerListField(listDS, "cxsRgld_order", 50),
                new CXTextListField(listDS, "cxsRgld_description"),
                new CXTextListField(listDS, "cxsRgld_action"),
                new CXTextListField(listDS, "cxsRgld_condition")
        };
    }
}
