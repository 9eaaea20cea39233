/*
 * Edits a custom table definition in three sections: general fields, a mapping description, and an
 * embedded list of the table's fields. That list is backed by a client-side field data source.
 * Field rows move from cxsCut_fields into that data source when the form loads, and back from its
 * cache before a save. Search fields are picked in a multi-combo box and stored in
 * cxsCut_rechField as a comma-separated string in reverse order. After a create or edit, the
 * table's client description is registered, the dynamic table data source for its id is reset and
 * translations for its keys are reloaded. Deleting a table whose cxsCut_versionDB is not 0 marks
 * it deleted through the service instead of removing it.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCustomFieldDS;
import com.jalreria.framework.client.business.CxsCustomFieldDSClient;
import com.jalreria.framework.client.business.CxsCustomTableDS;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.WinSelectTranslationKey;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.MultiComboBoxItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.ArrayList;
import java.util.List;

public class DetailViewCxsCustomTable extends CxfDetailViewObject {
    /**
     * Name of a form item that has no data source field of its own; doOnFormDataLoaded and
     * doBeforeSave convert between it and cxsCut_rechField.
     */
    private static final String RECH_MULTI_ITEM = "rechMulti";

    /**
     * Client-side store of the table's field rows, shared as option source by the title field
     * select and the search multi-combo and as data of fieldsList; replaced on each createForm.
     */
    private CxsCustomFieldDSClient fieldsDS;
    /**
     * Embedded grid of field rows; doBeforeSave checks its pending edits and doDelete refreshes
     * its rows.
     */
    private ListViewCxsCustomField fieldsList;

    public DetailViewCxsCustomTable(final Object objID, final int openMode, final IDetailViewInit initHandler) {
        this(CxsCustomTableDS.getInstance(),objID,openMode,initHandler);
    }
    public DetailViewCxsCustomTable(final CxfGwtRpcDataSource ds,final Object objID, final int openMode, final IDetailViewInit initHandler) {
        super(ds,objID, openMode, initHandler);
        if (CxfClientLog.isLogEnabled()) {
		    CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");
        }
    }
    /**
     * Lets the framework build this detail view either on the default custom table data source or
     * on one it passes in.
     */
    public static class Factory implements IDetailViewFactory {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsCustomTable( objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(final CxfGwtRpcDataSource ds, final Object objID, final int openMode, final IDetailViewInit initHandler) {
            return new DetailViewCxsCustomTable(ds, objID, openMode, initHandler);
        }
    }
    /**
     * The previous fieldsDS is destroyed and a new one made, so every build starts with an empty
     * field store. When mode is 1 the form also shows the id and a translations button; otherwise
     * a three-column spacer takes their place.
     */
    @Override
    protected Canvas createForm(int mode, final Record theRecord) {
        if (fieldsDS != null)
            fieldsDS.destroy();
        fieldsDS = new CxsCustomFieldDSClient();

        final HLayout formLayout = new HLayout();
        final SectionStack sectionStack = new CXSectionStack();
        final SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);

        CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setWidth(600);
        form1.setNumCols(7);
        form1.setColWidths("*",250,"*",70,"*",70,80);

        final List<FormItem> fields = new ArrayList<FormItem>();

        if (mode == 1) {
            fields.add(new CXTextItem(listDS, "cxsCut_nomAPP"));
            CXButtonItem translationsButton = new CXButtonItem("translationsButton", CxfTraductClient.getString("all.translations"));
            translationsButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Opens the translation key window for the record's cxsCut_nomAPP.
                    new WinSelectTranslationKey(getRecord().getAttribute("cxsCut_nomAPP"),null);
                }
            });
            fields.add(new CXTextItem(listDS, "cxsCut_id"));
            fields.add(translationsButton);
            fields.add(new CXCheckboxItem(listDS, "cxsCut_isMapped"));
        } else {
            fields.add(new CXTextItem(listDS, "cxsCut_nomAPP"));
            fields.add(new CXCheckboxItem(listDS, "cxsCut_isMapped"));
            fields.add(new CXSpacerItem(3));
        }
        fields.add(new CXTextAreaItem(listDS, "cxsCut_description", "6"));
        fields.add(new CXSelectItem(listDS, "cxsCut_titleField", fieldsDS,"cxsCuf_nameAPP","cxsCuf_nameAPP"));
        fields.add(new CXStaticTextItem(listDS, "cxsCut_versionDB"));
        fields.add(new CXStaticTextItem(listDS, "cxsCut_versionAPP","2"));

        // Child table choice may stay empty; its pick list is limited by the foreign-field
        // criteria built from the current record's table id.
        fields.add(new CXSelectItem(listDS,"cxsCut_childTableId", CxsCustomFieldDS.getInstance(), "cxsCut_id", "cxsCut_nomAPP") {
            {
                setAllowEmptyValue(true);
            }
            @Override
            protected Criteria getPickListFilterCriteria() {
                // With no record or no id the table id is -1, which is used to build the
                // foreign-field criteria.
                Integer tableId = (theRecord==null || theRecord.getAttribute("cxsCut_id") == null ? -1 : theRecord.getAttributeAsInt("cxsCut_id"));
                Criteria criteria = CxsCustomFieldDS.getFindForeignFieldsCriteria(tableId);
                return criteria;
            }
        });
        fields.add(new CXCheckboxItem(listDS, "cxsCut_markAsDeleted","2"));

        fields.add(new CXSpacerItem(2));

        // Search field picker: only names present in fieldsDS are accepted, and insertion order is
        // kept, so the stored string follows the order the user picked them.
        MultiComboBoxItem rechMultiItem = new MultiComboBoxItem(RECH_MULTI_ITEM, listDS.getCxFieldTitle("cxsCut_rechField"));
        rechMultiItem.setLayoutStyle(MultiComboBoxLayoutStyle.FLOW);
        rechMultiItem.setAddUnknownValues(false);
        rechMultiItem.setUseInsertionOrder(true);
        rechMultiItem.setShouldSaveValue(true);
        rechMultiItem.setComboBoxWidth(200);
        rechMultiItem.setOptionDataSource(fieldsDS);
        rechMultiItem.setValueField("cxsCuf_nameAPP");
        rechMultiItem.setDisplayField("cxsCuf_nameAPP");
        rechMultiItem.setColSpan(5);
        fields.add(rechMultiItem);

        form1.setFields(fields);
        firstSection.addItem(form1);
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);

        // Holds the mapping description; collapsed by default.
        final SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
        secondSection.setResizeable(false);
        secondSection.setCanCollapse(true);
        secondSection.setShowHeader(true);

        CXDynamicForm form2 = new CXDynamicForm(listDS, currentVm, mode);
        form2.setWidth(600);
        form2.setAutoHeight();
        form2.setFields(new CXTextAreaItem(listDS, "cxsCut_mappingDescription","2",1,100));
        secondSection.addItem(form2);
        secondSection.setExpanded(false);
        sectionStack.addSection(secondSection);

        // Holds the field list, resizable and without a header.
        final SectionStackSection thirdSection = new SectionStackSection("Lignes");
        thirdSection.setResizeable(true);
        thirdSection.setCanCollapse(true);
        thirdSection.setShowHeader(false);
        thirdSection.addItem(createListFields(theRecord,currentVm,mode));
        thirdSection.setExpanded(true);
        sectionStack.addSection(thirdSection);

        formLayout.addMember(sectionStack);
        return formLayout;
    }

    /**
     * In view mode the list is forced to rows whose cxsCut_id equals the record's id, or -1 when
     * there is none; otherwise no forced criteria apply.
     */
    private Canvas createListFields(final Record theRecord, final ValuesManager theVM, int mode) {
        fieldsList = new ListViewCxsCustomField(fieldsDS, new IListViewInitChildAdapter(mode) {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                if (isModeView())
                    return new AdvancedCriteria("cxsCut_id", OperatorId.EQUALS,
                            (theRecord==null || theRecord.getAttribute("cxsCut_id") == null ? -1 : theRecord.getAttributeAsInt("cxsCut_id")));
                else
                    return null;
            }
        }) {

            @Override
            protected void doInitListe() {
                super.doInitListe();
                // Shows every field row at once rather than rendering them on demand.
                laListe.setShowAllRecords(true);
            }
        };
        fieldsList.setActionHandler(new IListViewActionsChildAdapter(fieldsDS, mode) {
            @Override
            public Record getFormInitialValues() {
                if (theRecord == null || theRecord.getAttribute("cxsCut_id") == null) {
                    return new Record(CxsCustomTableDS.getInstance().getTableValues(theVM));
                } else {
                    Record initRecord = new Record();
                    CxsCustomTableDS.getInstance().copyTableOnly(theRecord,initRecord);
                    return initRecord;
                }
            }
            @Override
            public void doDelete(Record[] listRecord) {
                for (Record record : listRecord) {
                    fieldsDS.fetchData(new AdvancedCriteria("cxsCuf_formula", OperatorId.CONTAINS, record.getAttributeAsString("cxsCuf_nameAPP")), new CxfDSCallback() {
                        @Override
                        public void doOnSuccess(DSResponse response) {
                            if (record.getAttributeAsString("cxsCuf_nameDB") != null) {
                                record.setAttribute("cxsCuf_markAsDeleted",true);
                                // Redraws the row so the new deleted flag shows.
                                fieldsList.getListGrid().refreshRow(fieldsList.getListGrid().getRecordIndex(record));
                                Record dsRecord = fieldsDS.findRecord("cxsCuf_nameDB",record.getAttributeAsString("cxsCuf_nameDB"));
                                dsRecord.setAttribute("cxsCuf_markAsDeleted",true);
                            } else {
                                fieldsDS.removeData(record);
                            }
                        }
                    });
                }
            }
        });
        return fieldsList;
    }

    /**
     * Builds the table info from the saved record, then registers its client description under the
     * name from getAction. It resets the dynamic table data source for this id and reloads
     * translations before the parent's handling.
     */
    @Override
    protected void doAfterCreateOK() {
        CxsCustomTableInfo customTableInfo = ((CxsCustomTableDS)listDS).getObjectFromRecord(detailRecord);
        CxuTableDescInfo tableDescInfo = customTableInfo.getAsClientDesc();
        String objName = CxfSharedUtils.getAction(customTableInfo);
        CxfSharedUtils.addPrefixToObjectName(objName, objName);
        CxfGwtRpcDataSource.setDbTablesDesc(objName, tableDescInfo);
        CxuDynamicTableDS.resetDS(detailRecord.getAttributeAsInt("cxsCut_id"));
        rechargerTraductionsTable();
        super.doAfterCreateOK();
    }

    /**
     * Same refresh as after a create: new description, reset of the dynamic data source for this
     * id, translation reload, then the parent's handling.
     */
    @Override
    protected void doAfterEditOK(DSRequest request) {
        CxsCustomTableInfo customTableInfo = ((CxsCustomTableDS)listDS).getObjectFromRecord(detailRecord);
        CxuTableDescInfo tableDescInfo = customTableInfo.getAsClientDesc();
        CxfGwtRpcDataSource.setDbTablesDesc(CxfSharedUtils.getAction(customTableInfo), tableDescInfo);
        CxuDynamicTableDS.resetDS(detailRecord.getAttributeAsInt("cxsCut_id"));
        rechargerTraductionsTable();
        super.doAfterEditOK(request);
    }

    /**
     * Fetches translation rows in the connected user's language whose key starts with the table's
     * cxsCut_nomAPP and adds each key and value to CxfTraductClient. For example, with the app
     * name "orders", a key such as "orders.title" is loaded.
     */
    private void rechargerTraductionsTable() {
        CxsInternationalizationDS.getInstance().fetchData(new AdvancedCriteria(OperatorId.AND,new AdvancedCriteria[] {
                        new AdvancedCriteria("cxsInt_langue", OperatorId.EQUALS, CxfClientUtils.getConnectedUser().getLangueAbrev()),
                        new AdvancedCriteria("cxsInt_key", OperatorId.STARTS_WITH, detailRecord.getAttributeAsString("cxsCut_nomAPP"))
                })
                , new CxfDSCallback() {
                    @Override
                    protected void doOnReturnData(Record[] result) {
                        for (Record record : result) {
                            CxfTraductClient.addMessage(record.getAttribute("cxsInt_key"),record.getAttribute("cxsInt_value"));
                        }
                    }
                });
    }

    /**
     * The store is cleared and the list refreshed first, so rows of a previously shown record
     * don't linger.
     */
    @Override
    protected void doOnFormDataLoaded() {
        fieldsDS.clearAllData();
        if (fieldsList != null)
            fieldsList.refresh();
        if (currentVm.getValue("cxsCut_fields") != null) {
            Record[] arrLignes = currentVm.getValueAsRecordArray("cxsCut_fields");
            for (Record record : arrLignes) {
                // Rows without an id get a generated negative id, so each row in fieldsDS has an
                // id before it is set as data.
                if (record.getAttribute("cxsCuf_id") == null) {
                    record.setAttribute("cxsCuf_id",CxfClientUtils.generateNegativeId());
                }
            }
            fieldsDS.setData(arrLignes);
        }
        final MultiComboBoxItem rechMultiItem = (MultiComboBoxItem)currentVm.getItem(RECH_MULTI_ITEM);
        String rechProperties = currentVm.getValueAsString("cxsCut_rechField");
        // Nothing is selected when cxsCut_rechField is empty.
        if (CxfClientUtils.isValeurNonVide(rechProperties)) {
            // Example: "a,b,c" becomes three selected values in the multi-combo box, in the order
            // c, b, a, since the values are stored in reverse order.
            String[] tableau = rechProperties.split(",");
            String[] ordre = new String[tableau.length];
            for (int i=0;i<tableau.length;i++)
                ordre[i] = tableau[tableau.length-i-1];
            rechMultiItem.setValues(ordre);
        }

        // Search fields can't be changed in view mode.
        if (isInModeView())
            rechMultiItem.setDisabled(true);
    }

    /**
     * When the grid has pending edits, it saves them and returns false to stop this save; the
     * callback submits the values manager again once the edits are stored.
     */
    @Override
    protected boolean doBeforeSave() {
        if (fieldsList.getListGrid().hasChanges()) {
            fieldsList.getListGrid().saveAllEdits(new Function() {
                @Override
                public void execute() {
                    currentVm.submit();
                }
            });
            return false;
        } else {
            // The field store's cache, with any deleted flags, becomes the record's cxsCut_fields.
            currentVm.setValue("cxsCut_fields", fieldsDS.getCacheData());
            final MultiComboBoxItem rechMultiItem = (MultiComboBoxItem)currentVm.getItem(RECH_MULTI_ITEM);
            String []fields = rechMultiItem.getValues();
            // Example: no selection stores null, a single b stores "b", and a, b, c stores
            // "c,b,a". The reversal in doOnFormDataLoaded turns that back into a, b, c.
            if (fields.length == 0) {
                currentVm.setValue("cxsCut_rechField", (String)null);
            } else if (fields.length == 1) {
                currentVm.setValue("cxsCut_rechField",fields[0]);
            } else {
                //on enregistre les valeurs dans l'ordre inverse
                StringBuilder sb = new StringBuilder();
                for (int i=0;i<fields.length;i++) {
                    if (i>0)
                        sb.append(",");
                    sb.append(fields[fields.length-i-1]);
                }
                currentVm.setValue("cxsCut_rechField",sb.toString());
            }
            return true;
        }
    }

    /**
     * A table with cxsCut_versionDB 0 goes through the normal delete. Any other version calls
     * markAsDeleted on the service, and on success both the detail view and the list are
     * refreshed.
     */
    @Override
    protected void doExecuteDelete(final Record theRecord) {
        if (theRecord.getAttributeAsInt("cxsCut_versionDB") == 0) {
            super.doExecuteDelete(theRecord);
        } else {
            CxsCustomTableDS.getInstance().getServiceAsync().markAsDeleted(theRecord.getAttributeAsInt("cxsCut_id"), new CxfAsyncCallback<Void>() {
                @Override
                protected void doOnSuccess(Void result) {
                    refreshViewMode();
                    doRefreshListMode();
                }
            });
        }
    }

}
