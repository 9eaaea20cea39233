/*
 * Provides a searchable combo box form item for CxsUtilisateurDS records. Its constructors all
 * lead to one five-argument constructor. The ones without a showInPopup argument use true, and a
 * null field name falls back to "cxsUti_id". The item displays cxsUti_completeName but searches on
 * separate name fields.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.ISearchActions;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.smartgwt.client.widgets.grid.ListGridField;

public class CommonViewCxsUtilisateur {

    /**
     * Combo box bound to CxsUtilisateurDS; its constructors mirror those of CxsServiceItem.
     */
    public static class CxsUtilisateurItem extends CXSearchComboBoxItem {
        public CxsUtilisateurItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            this(ds, null, null, null, showInPopup);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds, String colSpan, boolean showInPopup) {
            this(ds, null, colSpan, null, showInPopup);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, boolean showInPopup) {
            this(ds, fieldName, colSpan, null, showInPopup);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds, ISearchActions newSearchAction) {
            this(ds, null, null, newSearchAction, true);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds, String colSpan, ISearchActions newSearchAction) {
            this(ds, null, colSpan, newSearchAction, true);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds,
                                  String fieldName,
                                  String colSpan,
                                  ISearchActions newSearchAction) {
            this(ds, fieldName, colSpan, newSearchAction, true);
        }

        public CxsUtilisateurItem(CxfGwtRpcDataSource ds,
                                  String fieldName,
                                  String colSpan,
                                  ISearchActions newSearchAction,
                                  boolean showInPopup) {
            // The value field defaults to cxsUti_id and the display field is always
            // cxsUti_completeName.
            super(ds, CxsUtilisateurDS.getInstance(), fieldName == null ? "cxsUti_id" : fieldName, "cxsUti_completeName",
                    colSpan, newSearchAction, showInPopup);
            // Typed text is matched against cxsUti_nom and cxsUti_prenom only, not against the
            // displayed cxsUti_completeName.
            setFilterFields("cxsUti_nom", "cxsUti_prenom");
            // The pick list is 310 wide, narrower than the 410 used by the service and local
            // items, and holds three columns of default width.
            setPickListWidth(310);

            setSelectOnFocus(true);
            setSelectOnClick(true);

            setPickListFields(new ListGridField[] { new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsUti_nom"),
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsUti_prenom"),
                    new CXTextListField(CxsUtilisateurDS.getInstance(), "cxsSer_nom") });
        }
    }

}
