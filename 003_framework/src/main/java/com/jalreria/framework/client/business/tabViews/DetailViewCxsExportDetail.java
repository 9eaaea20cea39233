/*
 * Builds the detail screen for a single export line: order, field name, formula, description,
 * length, alignment and padding in a four-column form. In entry mode, the formula area gets a help
 * icon and a search icon. The search icon inserts a ${P:property} placeholder for a property
 * chosen through selectVariableInItem. The insertion goes at the selection remembered when the
 * area last lost focus. Before saving, a line without a primary key gets a generated negative id
 * and the next order number.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsExportDetailDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * DetailView pour l'objet d'export CxsExport_Detail
 */
public class DetailViewCxsExportDetail extends CxfDetailViewObject {

  /** Mémorisation de la dernière position du curseur dans la zone formule*/
  private int[] cursorPositions;

  public DetailViewCxsExportDetail(
    Object objID,
    int openMode,
    IDetailViewInit initHandler
  ) {
    this(CxsExportDetailDS.getInstance(), objID, openMode, initHandler);
  }

  public DetailViewCxsExportDetail(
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
      return new DetailViewCxsExportDetail(objID, openMode, initHandler);
    }

    @Override
    public CxfDetailViewObject getDetailView(
      CxfGwtRpcDataSource ds,
      Object objID,
      int openMode,
      IDetailViewInit initHandler
    ) {
      return new DetailViewCxsExportDetail(ds, objID, openMode, initHandler);
    }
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

    CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(400);
    form1.setNumCols(4);
    form1.setColWidths("*", 100, "*", 100);

    CXTextAreaItem formulaItem =
      new CXTextAreaItem(listDS, "cxsExd_formula", "3");

    // The icons and the blur tracking exist only in entry mode.
    if (isInModeSaisie()) {
      PickerIcon searchIcon =
        new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
          @Override
          public void onFormItemClick(FormItemIconClickEvent event) {
            final FormItem item = event.getItem();
            selectVariableInItem("cxsExp_objectName", new IStringCallback() {

              @Override
              public void execute(String property) {
                // A null formula is treated as an empty string.
                String oldValue =
                  item.getValue() == null ? "" : item.getValue().toString();

                StringBuffer newValue = new StringBuffer();
                // With no remembered cursor, the placeholder is appended at the end: "A" with
                // property "x" becomes "A${P:x}".
                if (cursorPositions == null) {
                  newValue.append(oldValue);
                  newValue.append("${P:");
                  newValue.append(property);
                  newValue.append("}");
                }
                else {
                  // Replaces the remembered selection, with both bounds clamped to the current
                  // text length. For example, "abcd" with positions {1,3} and property "x" gives
                  // "a${P:x}d", with insertEnd 7.
                  newValue.append(oldValue.substring(0, Math.min(cursorPositions[0], oldValue.length())));
                  newValue.append("${P:");
                  newValue.append(property);
                  newValue.append("}");
                  int insertEnd = newValue.length();
                  newValue.append(oldValue.substring(Math.min(cursorPositions[1], oldValue.length())));
                  // Moving the cursor just after the insertion makes a second pick land after the
                  // first placeholder.
                  cursorPositions = new int[] {insertEnd, insertEnd};
                }

                item.setValue(newValue.toString());
              }
            });
          }
        });

      PickerIcon helpIcon =
        new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
          @Override
          public void onFormItemClick(FormItemIconClickEvent event) {
            CxfHelpSystem.showHelpPage("CX_EVAL");
          }
        });

      formulaItem.setIcons(searchIcon, helpIcon);

      formulaItem.addBlurHandler(new BlurHandler() {
        @Override
        public void onBlur(BlurEvent event) {
          // The selection range [start, end] is saved on each blur, so the search icon can use the
          // last position.
          cursorPositions = ((TextAreaItem)event.getItem()).getSelectionRange();
        }
      });
    }

    form1.setFields(
      new CXTextItem(listDS, "cxsExd_order"),
      new CXSpacerItem(2),
      new CXTextItem(listDS, "cxsExd_fieldName", "3"),
      formulaItem,
      new CXTextAreaItem(listDS, "cxsExd_description", "3"),
      new CXIntegerItem(listDS, "cxsExd_length"),
      new CXSpacerItem(2),
      new CXSelectItem(listDS, "cxsExd_align"),
      new CXSpacerItem(2),
      new CXTextItem(listDS, "cxsExd_padding"),
      new CXSpacerItem(2)
    );

    firstSection.addItem(form1);

    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }

  /**
   * Attribue un identifiant temporaire et un ordre aux nouvelles lignes.
   */
  @Override
  protected boolean doBeforeSave() {
    // Only client-side data sources get this, and only for lines with no primary key yet. The key
    // is a generated negative id, and the order is the record count plus one, replacing any typed
    // value; three existing lines give order 4.
    if (listDS instanceof CxfClientDataSourceInfo) {
      if (currentVm.getValue(listDS.getCxPKAttribute()) == null) {
        currentVm.setValue(
          listDS.getCxPKAttribute(),
          CxfClientUtils.generateNegativeId().intValue()
        );
        currentVm.setValue("cxsExd_order", ((CxfClientDataSourceInfo)listDS).getNumberOfRecords() + 1L);
      }
    }

    // The parent's save checks still decide whether the save proceeds.
    return super.doBeforeSave();
  }

}
