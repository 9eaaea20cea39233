/*
 * Defines the tab view over the CxsLangueDS singleton, relying on CxfTabViewObject for the view
 * itself. Its Factory creates a tab per call and records that tab's ID, and getAllViewFactory
 * assembles it with the Langue detail and list factories.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

/**
 * TabsView cxsLangue.
 */
public class TabViewCxsLangue extends CxfTabViewObject {

  /** Description from all. */
  private static final String DESCRIPTION = TabViewCxsLangue.class.getName();

  /**
   * Constructeur.
   */
  public TabViewCxsLangue() {
    // No initialisation data and no popup action: both are passed on as null.
    this(null, null);
  }

  /**
   * Constructeur CxfTabViewObject.
   * 
   * @param viewInit data for creation.
   * @param viewPopup action for popup.
   */
  public TabViewCxsLangue(final IViewInitialisation viewInit, final IViewAction viewPopup) {
    // Java requires this call first; the log statement then uses the inherited listDS field.
    super(CxsLangueDS.getInstance(), viewInit, viewPopup);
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
      final TabViewCxsLangue cxo = new TabViewCxsLangue(viewInit, viewPopup);
      // Replaced on each create, so only the most recent tab's ID is reported.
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
    // Built anew per call with the tab, detail and list factories in that order.
    return new AllViewsFactory(new Factory(), new DetailViewCxsLangue.Factory(), new ListViewCxsLangue.Factory());
  }

}
