/*
 * Builds the detail screen for an export definition. The first section holds the target object
 * name, the export name, the line and field separators (defaulting to newline and semicolon) and
 * the start/end text areas. The second section lists the export's lines in a child list view
 * backed by a client-side data source, lignesDS. doOnFormDataLoaded copies the cxsExp_fields array
 * from currentVm into lignesDS. The user then edits or reorders the lines, with up/down buttons
 * calling doMonter and doDescendre. doBeforeSave writes the grid's records back into cxsExp_fields
 * so they are saved with the parent.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsExportDS;
import com.jalreria.framework.client.business.CxsExportDetailDSClient;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * DetailView pour l'objet d'export CxsExport
 */
public class DetailViewCxsExport extends CxfDetailViewObject {

  /**
   * Child list showing the export's lines; created in getViewLignes during createForm and
   * refreshed in doOnFormDataLoaded, which dereferences it.
   */
  private ListViewCxsExportDetail listeLignes;

  /**
   * Client-side store for the lines; replaced on every getViewLignes call, with the previous
   * instance destroyed first.
   */
  private CxsExportDetailDSClient         lignesDS;

  public DetailViewCxsExport(
    Object objID,
    int openMode,
    IDetailViewInit initHandler
  ) {
    this(CxsExportDS.getInstance(), objID, openMode, initHandler);
  }

  public DetailViewCxsExport(
    CxfGwtRpcDataSource ds,
    Object objID,
    int openMode,
    IDetailViewInit initHandler
  ) {
    super(ds, objID, openMode, initHandler);

    if (CxfClientLog.isLogEnabled()) {
      CxfClientLog.logEvent(
        "CREATE DetailViewObject " + listDS.getCxObjectName(),
        "end"
      );
    }
  }

  /**
   * Factory de l'objet.
   *
   */
  public static class Factory implements IDetailViewFactory {
    public Factory() {
      super();
    }

    @Override
    public CxfDetailViewObject getDetailView(
      Object objID,
      int openMode,
      IDetailViewInit initHandler
    ) {
      return new DetailViewCxsExport(objID, openMode, initHandler);
    }

    @Override
    public CxfDetailViewObject getDetailView(
      CxfGwtRpcDataSource ds,
      Object objID,
      int openMode,
      IDetailViewInit initHandler
    ) {
      return new DetailViewCxsExport(ds, objID, openMode, initHandler);
    }
  }

  /**
   * Reads the "req.export.for" open parameter; returns null when the view was opened without open
   * parameters, which leaves the object choice editable. initHandler itself must not be null.
   */
  protected static String getForObject(IDetailViewInit initHandler) {
    if (initHandler.getFormOpenParameters() == null)
      return null;
    return initHandler.getFormOpenParameters().getParam("req.export.for");
  }

  /**
   * Création du formulaire.
   */
  @Override
  protected Canvas createForm(final int mode, final Record theRecord) {
    HLayout formLayout = new HLayout();
    SectionStack sectionStack = new CXSectionStack();

    SectionStackSection firstSection =
      new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo")
      );
    firstSection.setResizeable(false);
    firstSection.setCanCollapse(true);

    // Partie généralités
    CXComboBoxItem objectItem =
      CXDynamicForm.createSelectObjectNameItem(listDS, "cxsExp_objectName");
    objectItem.setTitle(CxfTraductClient.getString("all.objectName"));
    objectItem.setColSpan(3);
    objectItem.getOptionDataSource().addData(new ListGridRecord());

    CXRadioGroupItem lineSeparatorItem =
      new CXRadioGroupItem(listDS, "cxsExp_lineSeparator");
    // Defaults applied to new exports: a newline between lines and a semicolon between fields.
    lineSeparatorItem.setDefaultValue("\n");
    CXRadioGroupItem fieldSeparatorItem =
      new CXRadioGroupItem(listDS, "cxsExp_fieldSeparator");
    fieldSeparatorItem.setDefaultValue(";");

    CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(300);
    form1.setNumCols(2);
    form1.setFields(
      objectItem,
      new CXTextItem(listDS, "cxsExp_name"),
      lineSeparatorItem,
      fieldSeparatorItem
    );

    // When opened for a given object, the combo is preset to that name and disabled, so the export
    // cannot be pointed at another object.
    String objectName = getForObject(initHandler);
    if (objectName != null) {
      objectItem.setDefaultValue(objectName);
      // On ne peut pas modifier l'objet si c'est le lancement d'une requête pour cet objet
      CXDynamicForm.disableField(objectItem);
    }

    CXDynamicForm form2 = new CXDynamicForm(listDS, currentVm, mode);
    // Disabling autofocus stops this second form from claiming the initial focus.
    form2.setAutoFocus(false);
    form2.setWidth(300);
    form2.setNumCols(2);
    form2.setFields(
      new CXTextAreaItem(listDS, "cxsExp_startLines"),
      new CXTextAreaItem(listDS, "cxsExp_endLines")
    );
    // Both forms go side by side in one horizontal layout inside the first section.
    firstSection.addItem(new CXHLayout(true, new Canvas[]{form1, form2}));

    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    // Partie lignes
    SectionStackSection secondSection =
      new SectionStackSection(
        CxfTraductClient.getString("chapitre.complInfo")
      );
    secondSection.setResizeable(true);
    secondSection.setCanCollapse(true);
    // Creates lignesDS and listeLignes, which doOnFormDataLoaded, doBeforeSave and the reorder
    // methods rely on.
    secondSection.addItem(getViewLignes(theRecord, currentVm, mode));
    secondSection.setExpanded(true);
    sectionStack.addSection(secondSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }

  private Canvas getViewLignes(
    final Record theRecord,
    final ValuesManager theVM,
    final int mode
  ) {
    // Destroys the store left by an earlier createForm call before creating a fresh one, so each
    // form build starts from an empty line list.
    if (lignesDS != null)
      lignesDS.destroy();
    lignesDS = new CxsExportDetailDSClient();

    // La vue
    listeLignes =
      new ListViewCxsExportDetail(
        lignesDS,
        new IListViewInitChildAdapter(mode) {

          /**
           * Condition de filtre
           *
           * @return criteria Selection des lignes de l'export en cours d'édition.
           */
          @Override
          public AdvancedCriteria getListForcedCriteria() {

            // In view mode, lines are filtered on the current export's id, falling back to -1 when
            // the record or its cxsExp_id is missing. In other modes no forced criteria are
            // applied.
            if (isModeView()) {
              return new AdvancedCriteria(
                "cxsExp_id",
                OperatorId.EQUALS,
                theRecord != null &&
                        theRecord.getAttribute("cxsExp_id") != null
                        ? theRecord.getAttributeAsInt("cxsExp_id")
                        : -1
              );
            }

            return null;
          }
        }
      ) {

        @Override
        protected void doInitListe() {
          // Renders every line instead of only the visible rows.
          laListe.setShowAllRecords(true);
        }

        /**
         * Ajout des boutons monter et descendre
         */
        @Override
        protected void doInitToolbarButtonsAfter() {
          // Up/down buttons exist only when mode is 0. They start disabled, and doSelectionChanged
          // enables them via their facet ids.
          if (mode == 0) {
            mainToolbar.addSeparator();

            ToolStripButton monterButton = new ToolStripButton();
            monterButton.setTitle(CxfTraductClient.getString("all.monter"));
            // The facet id "monter" is how doSelectionChanged finds this button to enable or
            // disable it.
            monterButton.setFacetId("monter");
            monterButton.setWidth(80);
            monterButton.addClickHandler(
              new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                  // Delegates to the outer view, which owns lignesDS and does the actual move.
                  DetailViewCxsExport.this.doMonter(getListGrid());
                }
              }
            );
            monterButton.disable();
            mainToolbar.addButton(monterButton);

            ToolStripButton descendreButton = new ToolStripButton();
            descendreButton.setTitle(CxfTraductClient.getString("all.descendre"));
            descendreButton.setWidth(80);
            descendreButton.setFacetId("descendre");
            descendreButton.addClickHandler(
              new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                  DetailViewCxsExport.this.doDescendre(getListGrid());
                }
              }
            );
            descendreButton.disable();
            mainToolbar.addButton(descendreButton);
          }
        }

        @Override
        protected void doSelectionChanged() {
          // After the parent's handling, both move buttons are enabled only for exactly one
          // selected line; no selection or several lines disables them.
          super.doSelectionChanged();
          ListGridRecord[] curSelection = laListe.getSelectedRecords();
          if (curSelection == null || curSelection.length != 1) {
            mainToolbar.disableByFacetID("monter");
            mainToolbar.disableByFacetID("descendre");
          } else {
            mainToolbar.enableByFacetID("monter");
            mainToolbar.enableByFacetID("descendre");
          }
        }
      };

    // L'implémentation des actions.
    listeLignes.setActionHandler(
      new IListViewActionsChildAdapter(lignesDS, mode) {
        @Override
        public Record getFormInitialValues() {
          // A new line's form starts from values that CxsExportDS.setTableValues puts into
          // initRecord from the parent export's values manager.
          Record initRecord = new Record();

          CxsExportDS.getInstance().setTableValues(theVM, initRecord);

          return initRecord;
        }
      }
    );

    return listeLignes;
  }

  @Override
  protected void doOnFormDataLoaded() {
    // Cleared first so lines from a previously loaded record do not remain; when cxsExp_fields is
    // null, the list ends up empty.
    lignesDS.clearAllData();

    if (currentVm.getValue("cxsExp_fields") != null) {
      Record[] arrLignes = currentVm.getValueAsRecordArray("cxsExp_fields");
      lignesDS.setData(arrLignes);
    }
    // Refreshing makes the list show the new contents of lignesDS.
    listeLignes.refresh();
  }

  /**
   * Remet à jour le valueManager avec les données du DS
   */
  @Override
  protected boolean doBeforeSave() {
    // Copies the grid's current records back into cxsExp_fields so the lines are saved with the
    // parent. Returning true lets the save go ahead.
    currentVm.setValue(
      "cxsExp_fields",
      listeLignes.getListGrid().getDataAsRecordList().toArray()
    );

    return true;
  }

  /**
   * Monte d'un cran la ligne sélectionnée.
   */
  public void doMonter(ListGrid listGridLignes) {
    // le tri ne marche pas avec le groupement on ne fait rien
    if (listGridLignes.getGroupByFields() != null) {
      CxfClientUtils.say("Can not reorder lines if list is grouped");
      return;
    }

    // A null selection means there is nothing to move.
    Record[] selRecords = listGridLignes.getSelectedRecords();

    if (selRecords == null)
      return;

    // Shifts the selected records' cxsExd_order values; true moves them up, while doDescendre
    // passes false.
    lignesDS.orderRecordsMove(selRecords, "cxsExd_order", true);

    // The sort is cleared and redone on cxsExd_order so the display follows the new order values.
    // The cache is then invalidated to reload from lignesDS. The moved records are reselected so
    // repeated clicks keep moving the same line.
    listGridLignes.clearSort();
    listGridLignes.sort("cxsExd_order", SortDirection.ASCENDING);
    listGridLignes.invalidateCache();
    listGridLignes.selectRecords(selRecords);
  }

  /**
   * Descend d'un cran la ligne sélectionnée.
   */
  public void doDescendre(ListGrid listGridLignes) {
    // le tri ne marche pas avec le groupement on ne fait rien
    if (listGridLignes.getGroupByFields() != null) {
      CxfClientUtils.say("Can not reorder lines if list is grouped");
      return;
    }

    Record[] selRecords = listGridLignes.getSelectedRecords();

    if (selRecords == null)
      return;

    // Same steps as doMonter, but false moves the selected records down one place.
    lignesDS.orderRecordsMove(selRecords, "cxsExd_order", false);

    listGridLignes.clearSort();
    listGridLignes.sort("cxsExd_order", SortDirection.ASCENDING);
    listGridLignes.invalidateCache();
    listGridLignes.selectRecords(selRecords);
  }
}
