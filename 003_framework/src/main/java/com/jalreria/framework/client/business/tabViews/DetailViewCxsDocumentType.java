/*
 * Builds the detail screen for a document-type record. The screen has one collapsible section
 * holding a single form with the cxsDot_libelle text field, bound to the view's values manager
 * currentVm. The nested Factory lets the framework create the view either with the default
 * CxsDocumentTypeDS singleton or with a supplied data source. Both paths end in the four-argument
 * constructor, which runs the parent constructor before logging.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsDocumentTypeDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * DetailView pour l'objet CxsDocumentType
 */
public class DetailViewCxsDocumentType extends CxfDetailViewObject {

  public DetailViewCxsDocumentType(
    Object objID,
    int openMode,
    IDetailViewInit initHandler
  ) {
    // Delegates to the full constructor with the singleton data source, so both construction paths
    // share the logging below.
    this(CxsDocumentTypeDS.getInstance(), objID, openMode, initHandler);
  }

  public DetailViewCxsDocumentType(
    CxfGwtRpcDataSource ds,
    Object objID,
    int openMode,
    IDetailViewInit initHandler
  ) {
    super(ds, objID, openMode, initHandler);

    // The guard means the log string with listDS's object name is only built when client logging
    // is on; listDS is read here only after the parent constructor has run.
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
      // Used when the caller supplies no data source; the view then falls back to
      // CxsDocumentTypeDS.getInstance().
      return new DetailViewCxsDocumentType(objID, openMode, initHandler);
    }

    @Override
    public CxfDetailViewObject getDetailView(
      CxfGwtRpcDataSource ds,
      Object objID,
      int openMode,
      IDetailViewInit initHandler
    ) {
      return new DetailViewCxsDocumentType(ds, objID, openMode, initHandler);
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

    // Passing currentVm and mode ties this form's field to the view's values manager and to the
    // current open mode.
    CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(350);
    form1.setNumCols(2);
    form1.setFields(new CXTextItem(listDS, "cxsDot_libelle"));

    firstSection.addItem(form1);

    // Expanded so the only section is open when the screen first appears.
    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }
}
