/*
 * Provides the tab view for the CxsLocalDS data source, with a minimum popup size and a default
 * statistics panel. Factory creates tabs and keeps the last ID; getAllViewFactory combines it with
 * the detail and list factories. doCreateDefaultStatGeneral lays out two pie charts side by side.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.portlet.PiePortlet;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

/**
 * TabsView cxsLocal.
 */
public class TabViewCxsLocal extends CxfTabViewObject {

  /** Description from all. */
  private static final String DESCRIPTION = TabViewCxsLocal.class.getName();

  /**
   * Constructeur.
   */
  public TabViewCxsLocal() {
    // Passes null initialisation data and a null popup action.
    this(null, null);
  }

  /**
   * Constructeur CxfTabViewObject.
   * 
   * @param viewInit data for creation.
   * @param viewPopup action for popup.
   */
  public TabViewCxsLocal(final IViewInitialisation viewInit, final IViewAction viewPopup) {
    super(CxsLocalDS.getInstance(), viewInit, viewPopup);
    if (CxfClientLog.isLogEnabled()) {
      CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
    }
  }

  /**
   * Factory for create.
   */
  public static class Factory implements IViewFactory {
    /** ID from--created. */
    private String id;

    @Override
    public Canvas create(final IViewInitialisation viewInit, final IViewAction viewPopup) {
      final TabViewCxsLocal cxo = new TabViewCxsLocal(viewInit, viewPopup);
      // Holds only the latest tab's ID; null until create has been called.
      this.id = cxo.getID();
      return cxo;
    }

    @Override
    public String getID() {
      return this.id;
    }

    @Override
    public String getDescription() {
      return DESCRIPTION;
    }
  }

  /**
   * Factories for views.
   * 
   * @return Factories.
   */
  public static IAllViewsFactory getAllViewFactory() {
    // New bundle per call: tab, detail, list factories.
    return new AllViewsFactory(new Factory(), new DetailViewCxsLocal.Factory(), new ListViewCxsLocal.Factory());
  }

  @Override
  public int getMinPopupWidth() {
    // Minimum popup size for this view is 850 by 450.
    return 850;
  }

  @Override
  public int getMinPopupHeight() {
    return 450;
  }

  @Override
  protected void doCreateDefaultStatGeneral(final CxfPortalView portalView) {
    // Both pies count cxsLocal records, this one grouped by cxsBatiment.nom and the next by
    // cxsLocalType.nom.
    final PiePortlet pieParBatiment = new PiePortlet("cxsLocal", "cxsBatiment.nom");
    final PiePortlet pieParTypeLocal = new PiePortlet("cxsLocal", "cxsLocalType.nom");
    // Columns are reset to two before any portlet is added, so the pies go to column 0 and column
    // 1 respectively.
    portalView.resetColumns(2);
    portalView.addPortlet(0, pieParBatiment);
    portalView.addPortlet(1, pieParTypeLocal);
  }

}
