/*
 * Provides a searchable combo box form item for CxsServiceDS records. Its constructors all lead to
 * one five-argument constructor. The ones without a showInPopup argument use true, and a null
 * field name falls back to "cxsSer_id". That constructor sets the filter fields, the pick list
 * columns and the select behaviour.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.ISearchActions;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.smartgwt.client.widgets.grid.ListGridField;

public class CommonViewCxsService {

    /**
     * Combo box bound to CxsServiceDS that shows cxsSer_nom as its display value.
     */
    public static class CxsServiceItem extends CXSearchComboBoxItem {
        public CxsServiceItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            this(ds, null, null, null, showInPopup);
        }

        public CxsServiceItem(CxfGwtRpcDataSource ds, String colSpan, boolean showInPopup) {
            this(ds, null, colSpan, null, showInPopup);
        }

        public CxsServiceItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, boolean showInPopup) {
            this(ds, fieldName, colSpan, null, showInPopup);
        }

        /**
         * The constructors that take a search action but no showInPopup flag always show the
         * search in a popup.
         */
        public CxsServiceItem(CxfGwtRpcDataSource ds, ISearchActions newSearchAction) {
            this(ds, null, null, newSearchAction, true);
        }

        public CxsServiceItem(CxfGwtRpcDataSource ds, String colSpan, ISearchActions newSearchAction) {
            this(ds, null, colSpan, newSearchAction, true);
        }

        public CxsServiceItem(CxfGwtRpcDataSource ds,
                              String fieldName,
                              String colSpan,
                              ISearchActions newSearchAction) {
            this(ds, fieldName, colSpan, newSearchAction, true);
        }

        public CxsServiceItem(CxfGwtRpcDataSource ds,
                              String fieldName,
                              String colSpan,
                              ISearchActions newSearchAction,
                              boolean showInPopup) {
            // Typed text is matched against the name, the code and the hierarchy title, so a
            // service can be found from its place in the hierarchy as well as by name.
            super(ds, CxsServiceDS.getInstance(), fieldName == null ? "cxsSer_id" : fieldName, "cxsSer_nom", colSpan,
                    newSearchAction, showInPopup);
            // We used the hierarchy to filter
            setFilterFields("cxsSer_nom", "cxsSer_code", "cxsSer_hierarchyTitle");
            setPickListWidth(410);

            // Selecting the text on focus or click lets a new search replace the current value
            // without deleting it first.
            setSelectOnFocus(true);
            setSelectOnClick(true);

            // The columns are created as fields of CxsUtilisateurDS, while the item's records come
            // from CxsServiceDS. The cxsSer_parentTitle column takes the CxsServiceDS title of
            // cxsSer_hierarchyTitle, and the code column is fixed at 50.
            setPickListFields(new ListGridField[] {
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsSer_nom"),
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsSer_parentTitle").cxSetTitle(CxsServiceDS
                            .getInstance().getCxFieldTitle("cxsSer_hierarchyTitle")),
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsSer_code", 50),
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsSoc_nom") });
        }
    }

}
