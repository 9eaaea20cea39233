/*
 * Builds search form items for three linked record kinds (site, batiment and local) and the action
 * objects that keep their values in step inside one shared ValuesManager. Each item constructor
 * binds a data source singleton and an ISearchActions object. The actions read parent ids from the
 * form's ValuesManager, under an optional field name prefix, to narrow searches and prefill the
 * search popup. On a selection or a clear they copy or clear the related tables' values and then
 * tell a UtilViewListener. Selecting a site clears the batiment and local values, while selecting
 * a local copies its site and batiment back into the form.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsLocalTypeDS;
import com.jalreria.framework.client.business.CxsSiteDS;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.ISearchActions;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder class only; all behaviour lives in its static nested classes.
 */
public class CommonViewCxsLocal {

    /**
     * No-op callback base; callers override only the method they need. The action classes create
     * one when given null, so they can call it without null checks.
     */
    public static class UtilViewListener {
        public void onClear() {
        }

        public void onChanged(Record record) {
        }
    }

    /**
     * Search select item whose records come from CxsSiteDS.
     */
    public final static class CxsSiteSelectItem extends CXSearchSelectItem {
        /**
         * Passes null display field and column span, so the superclass defaults for both are kept.
         */
        public CxsSiteSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            // No column
            this(ds, null, null, new CxsSiteActions(showInPopup, null));
        }

        public CxsSiteSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup, UtilViewListener localListener) {
            // No column
            this(ds, null, null, new CxsSiteActions(showInPopup, localListener));
        }

        /**
         * Main constructor; the other constructors in this class end up here. The pick list shows
         * cxsBat_nom and cxsSit_nom, both as fields of CxsLocalDS.
         */
        public CxsSiteSelectItem(CxfGwtRpcDataSource ds,
                                 String displayFieldName,
                                 String colSpan,
                                 ISearchActions newSearchAction) {
            super(ds, CxsSiteDS.getInstance(), newSearchAction);
            if (colSpan != null) {
                this.setColSpan(colSpan);
            }
            if (displayFieldName != null) {
                this.setDisplayField(displayFieldName);
            }

            setPickListWidth(410);
            setPickListFields(new ListGridField[] {
            new CXTextListField(CxsLocalDS.getInstance(), "cxsBat_nom"),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsSit_nom") });
        }

    }

    /**
     * Search select item whose records come from CxsBatimentDS; it is set up the same way as
     * CxsSiteSelectItem and has the same two pick list columns.
     */
    public final static class CxsBatimentSelectItem extends CXSearchSelectItem {
        public CxsBatimentSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            // No column
            this(ds, null, null, new CxsBatimentActions(showInPopup, null));
        }

        public CxsBatimentSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup, UtilViewListener localListener) {
            // No column
            this(ds, null, null, new CxsBatimentActions(showInPopup, localListener));
        }

        public CxsBatimentSelectItem(CxfGwtRpcDataSource ds,
                                     String displayFieldName,
                                     String colSpan,
                                     ISearchActions newSearchAction) {
            super(ds, CxsBatimentDS.getInstance(), newSearchAction);

            if (colSpan != null) {
                this.setColSpan(colSpan);
            }
            if (displayFieldName != null) {
                this.setDisplayField(displayFieldName);
            }
            setPickListWidth(410);
            setPickListFields(new ListGridField[] {
            new CXTextListField(CxsLocalDS.getInstance(), "cxsBat_nom"),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsSit_nom") });

        }

    }

    /**
     * Search select item whose records come from CxsLocalDS.
     */
    public final static class CxsLocalSelectItem extends CXSearchSelectItem {

        public CxsLocalSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            // No column
            this(ds, null, null, new CxsLocalActions(showInPopup, null));
        }

        public CxsLocalSelectItem(CxfGwtRpcDataSource ds, boolean showInPopup, UtilViewListener localListener) {
            // No column
            this(ds, null, null, new CxsLocalActions(showInPopup, localListener));
        }

        public CxsLocalSelectItem(CxfGwtRpcDataSource ds,
                                  String displayFieldName,
                                  String colSpan,
                                  ISearchActions newSearchAction) {
            super(ds, CxsLocalDS.getInstance(), newSearchAction);
            if (colSpan != null) {
                this.setColSpan(colSpan);
            }
            if (displayFieldName != null) {
                this.setDisplayField(displayFieldName);
            }

            // Four columns of 100 each (400 in total) fit inside the 410 wide pick list.
            setPickListWidth(410);
            setPickListFields(new ListGridField[] { new CXTextListField(CxsLocalDS.getInstance(), "cxsLoc_codeGeo", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsLoc_numero", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsBat_nom", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsSit_nom", 100) });

        }

    }

    /**
     * Combo box form of the local item; unlike the select item, typed text is matched only against
     * cxsLoc_numero and cxsLoc_codeGeo.
     */
    public final static class CxsLocalComboItem extends CXSearchComboBoxItem {
        public CxsLocalComboItem(CxfGwtRpcDataSource ds, boolean showInPopup) {
            // No column
            this(ds, null, null, new CxsLocalActions(showInPopup, null));
        }

        public CxsLocalComboItem(CxfGwtRpcDataSource ds, boolean showInPopup, UtilViewListener localListener) {
            // No column
            this(ds, null, null, new CxsLocalActions(showInPopup, localListener));
        }

        public CxsLocalComboItem(CxfGwtRpcDataSource ds,
                                 String displayFieldName,
                                 String colSpan,
                                 ISearchActions newSearchAction) {
            super(ds, CxsLocalDS.getInstance(), newSearchAction);
            if (colSpan != null) {
                this.setColSpan(colSpan);
            }
            if (displayFieldName != null) {
                this.setDisplayField(displayFieldName);
            }

            setFilterFields("cxsLoc_numero", "cxsLoc_codeGeo");
            setPickListWidth(410);
            setPickListFields(new ListGridField[] { new CXTextListField(CxsLocalDS.getInstance(), "cxsLoc_codeGeo", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsLoc_numero", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsBat_nom", 100),
                    new CXTextListField(CxsLocalDS.getInstance(), "cxsSit_nom", 100) });

        }
    }

    /**
     * Search behaviour for the local items: narrows the search to the chosen building or site and,
     * once a local is picked, fills in its parent tables.
     */
    public static class CxsLocalActions extends ISearchActionsAdapter {
        /**
         * Put in front of every field name this class reads or writes, so several site, batiment
         * and local groups can share one form. It is never null; "" means plain field names.
         */
        private String prefix;

        private final UtilViewListener parentView;

        public CxsLocalActions(boolean showInPopup, UtilViewListener parentView) {
            this("", showInPopup, parentView);
        }

        /**
         * The same open mode 3 is set by all three action classes in this file.
         */
        public CxsLocalActions(String prefix, boolean showInPopup, UtilViewListener parentView) {
            super(showInPopup);
            this.prefix = prefix == null ? "" : prefix;
            this.parentView = (parentView == null ? new UtilViewListener() : parentView);
            setSearchOpenMode(3);
        }

        @Override
        public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
            // The building id wins over the site id. Example: with cxsBat_id 12 and cxsSit_id 4
            // set, the result is cxsBat_id = 12; with only cxsSit_id 4 it is cxsSit_id = 4; with
            // neither, null is returned and no filter is forced. The stored value must be an
            // Integer for the cast to succeed.
            Integer batID = (Integer) searchItem.getForm().getValuesManager().getValue(prefix + "cxsBat_id");
            if (batID != null) {
                AdvancedCriteria crit = new AdvancedCriteria("cxsBat_id", OperatorId.EQUALS, batID);
                return crit;
            }
            Integer siteID = (Integer) searchItem.getForm().getValuesManager().getValue(prefix + "cxsSit_id");
            if (siteID != null) {
                AdvancedCriteria crit = new AdvancedCriteria("cxsSit_id", OperatorId.EQUALS, siteID);
                return crit;
            }
            return null;
        }

        @Override
        public Map<String, Object> getInitialValues(FormItem searchItem) {
            // Returns an empty map, never null, when no site is set. Building values are added
            // only inside the site branch, so a building id with no site id adds nothing.
            ValuesManager vm = searchItem.getForm().getValuesManager();
            Map<String, Object> out = new HashMap<String, Object>();

            if (vm.getValue(prefix + "cxsSit_id") != null) {
                out.putAll(CxsSiteDS.getInstance().getTableValues(vm, prefix));

                if (vm.getValue(prefix + "cxsBat_id") != null) {
                    out.putAll(CxsBatimentDS.getInstance().getTableValues(vm, prefix));
                }
            }

            return out;
        }

        @Override
        public void doChanged(Record[] selRecords, FormItem searchItem) {
            // Only the first selected record is used, so at least one must be passed. The site,
            // batiment and local type values of the chosen local are copied into the form under
            // the prefix before the listener is called, so the listener sees the updated values.
            super.doChanged(selRecords, searchItem);
            CxsSiteDS.getInstance().copyTableOnly(selRecords[0], searchItem.getForm().getValuesManager(), prefix);
            CxsBatimentDS.getInstance().copyTableOnly(selRecords[0], searchItem.getForm().getValuesManager(), prefix);
            CxsLocalTypeDS.getInstance().copyTableOnly(selRecords[0], searchItem.getForm().getValuesManager(), prefix);
            parentView.onChanged(selRecords[0]);
        }

        @Override
        public void doClear(FormItem searchItem) {
            // Clearing the local also clears its site and batiment values, not just the local
            // type, and the listener runs after all three clears.
            super.doClear(searchItem);
            CxsLocalTypeDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsSiteDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsBatimentDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            parentView.onClear();
        }

    }

    /**
     * Search behaviour for the batiment items: narrows the search to the chosen site and keeps the
     * lower local values from going stale.
     */
    public final static class CxsBatimentActions extends ISearchActionsAdapter {
        private String prefix;

        private final UtilViewListener parentView;

        public CxsBatimentActions(boolean showInPopup, UtilViewListener parentView) {
            this("", showInPopup, parentView);
        }

        public CxsBatimentActions(String prefix, boolean showInPopup, UtilViewListener parentView) {
            super(showInPopup);
            this.prefix = prefix == null ? "" : prefix;
            this.parentView = (parentView == null ? new UtilViewListener() : parentView);
            setSearchOpenMode(3);
        }

        @Override
        public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
            // Only a site id can narrow the search here; null means no forced filter.
            Integer siteID = (Integer) searchItem.getForm().getValuesManager().getValue(prefix + "cxsSit_id");
            if (siteID != null) {
                AdvancedCriteria crit = new AdvancedCriteria("cxsSit_id", OperatorId.EQUALS, siteID);
                return crit;
            }
            return null;
        }

        @Override
        public Map<String, Object> getInitialValues(FormItem searchItem) {
            ValuesManager vm = searchItem.getForm().getValuesManager();
            // Unlike CxsLocalActions, this returns null rather than an empty map when no site is
            // set.
            if (vm.getValue(prefix + "cxsSit_id") != null) {
                return CxsSiteDS.getInstance().getTableValues(vm, prefix);
            }
            return null;
        }

        @Override
        public void doClear(FormItem searchItem) {
            // The site value is left as it is; only the local and local type values below the
            // batiment are cleared.
            super.doClear(searchItem);
            CxsLocalTypeDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            parentView.onClear();
        }

        @Override
        public void doChanged(Record[] selRecords, FormItem searchItem) {
            // Copies the site of the chosen batiment into the form and clears the local and local
            // type values, so no local from an earlier choice stays beside the new batiment.
            super.doChanged(selRecords, searchItem);
            CxsSiteDS.getInstance().copyTableOnly(selRecords[0], searchItem.getForm().getValuesManager(), prefix);
            CxsLocalDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalTypeDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            parentView.onChanged(selRecords[0]);
        }

    }

    /**
     * Search behaviour for the site items. It overrides neither criteria nor initial values, so
     * the adapter defaults apply, and any change or clear wipes every level below the site.
     */
    public static final class CxsSiteActions extends ISearchActionsAdapter {
        private String prefix;

        private final UtilViewListener parentView;

        public CxsSiteActions(boolean showInPopup, UtilViewListener parentView) {
            this("", showInPopup, parentView);
        }

        public CxsSiteActions(String prefix, boolean showInPopup, UtilViewListener parentView) {
            super(showInPopup);
            this.prefix = prefix == null ? "" : prefix;
            this.parentView = (parentView == null ? new UtilViewListener() : parentView);
            setSearchOpenMode(3);
        }

        @Override
        public void doClear(FormItem searchItem) {
            super.doClear(searchItem);
            CxsBatimentDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalTypeDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            parentView.onClear();
        }

        @Override
        public void doChanged(Record[] selRecords, FormItem searchItem) {
            // A new site makes every batiment, local and local type value void, so all three are
            // cleared before the listener is called.
            super.doChanged(selRecords, searchItem);
            CxsBatimentDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            CxsLocalTypeDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager(), prefix);
            parentView.onChanged(selRecords[0]);
        }

    }
}
