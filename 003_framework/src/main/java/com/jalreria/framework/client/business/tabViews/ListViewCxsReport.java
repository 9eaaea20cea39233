/*
 * Lists report definitions over the shared CxsReportDS instance. It returns false from
 * getListShowCreate and getListShowDuplicate, so the inherited list view offers neither a create
 * nor a duplicate action for reports. getListeColumns defines nine text columns.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsReport extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsReport(initHandler);
        }
    }

    public ListViewCxsReport(IListViewInit initHandler) {
        super(CxsReportDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    /**
     * Overrides the inherited flag with false, so no create action is offered from this list.
     */
    @Override
    public boolean getListShowCreate() {
        return false;
    }

    /**
     * Overrides the inherited flag with false, so existing reports cannot be duplicated from this
     * list.
     */
    @Override
    public boolean getListShowDuplicate() {
        return false;
    }

    @Override
    public ListGridField[] getListeColumns() {
        // Nine text columns. Seven are built with the flags true, false; parameters and subreports
        // use false, false; cxsRep_output uses the short constructor.
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsRep_objectName", true, false),
                new CXTextListField(listDS, "cxsRep_fileName", true, false),
                new CXTextListField(listDS, "cxsRep_titleKey", true, false),
                new CXTextListField(listDS, "cxsRep_output"),
                new CXTextListField(listDS, "cxsRep_internal", true, false),
                new CXTextListField(listDS, "cxsRep_visibleForUsers", true, false),
                new CXTextListField(listDS, "cxsRep_default", true, false),
                new CXTextListField(listDS, "cxsRep_parameters", false, false),
                new CXTextListField(listDS, "cxsRep_subreports", false, false)
        };
    }
}
