/*
 * Builds the tab view for the CxsProfilDS singleton and fills its default statistics panel.
 * Factory creates tabs and keeps the latest ID, and getAllViewFactory bundles it with the detail
 * and list factories. doCreateDefaultStatGeneral sets two columns, asks the service asynchronously
 * for statistics shown as gauges, and adds a connection cross-tab without waiting for the reply.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.portlet.GaugePortlet;
import com.jalreria.framework.client.portlet.TimeCrossTabPortlet;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.smartgwt.client.widgets.Canvas;

import java.util.Map;

/**
 * TabsView cxsProfil.
 */
public class TabViewCxsProfil extends CxfTabViewObject {

  /** Description from all. */
  private static final String DESCRIPTION = TabViewCxsProfil.class.getName();

  /**
   * Constructeur.
   */
  public TabViewCxsProfil() {
    this(null, null);
  }

  /**
   * Constructeur CxfTabViewObject.
   * 
   * @param viewInit data for creation.
   * @param viewPopup action for popup.
   */
  public TabViewCxsProfil(final IViewInitialisation viewInit, final IViewAction viewPopup) {
    super(CxsProfilDS.getInstance(), viewInit, viewPopup);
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
      final TabViewCxsProfil cxo = new TabViewCxsProfil(viewInit, viewPopup);
      // Only the latest tab's ID is kept; null before any create.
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
    // New bundle per call, ordered tab, detail, list.
    return new AllViewsFactory(new Factory(), new DetailViewCxsProfil.Factory(), new ListViewCxsProfil.Factory());
  }

  @Override
  protected void doCreateDefaultStatGeneral(final CxfPortalView portalView) {
    portalView.resetColumns(2);
    // The gauges are added inside the callback, when the statistics arrive; the cross-tab below is
    // added without waiting for them.
    CxsProfilDS.getInstance().getServiceAsync().getStatistiques(new CxfAsyncCallback<Map<String, String>>() {
      @Override
      protected void doOnSuccess(final Map<String, String> result) {
        // Each statistic is sent as "max/count".
        GaugePortlet gaugePortlet = null;
        if (result.containsKey("cxsProfil")) {
          // Values must be two integers joined by '/': for "50/12", stat[0] gives max 50 and
          // stat[1] count 12; anything else makes parseInt or the index access throw.
          final String[] stat = result.get("cxsProfil").split("/");
          final int maxRecords = Integer.parseInt(stat[0]);
          final int nbRecords = Integer.parseInt(stat[1]);
          gaugePortlet = new GaugePortlet(Integer.valueOf(maxRecords), Integer.valueOf(nbRecords),
              CxfTraductClient.getString("cxsProfil"));
          // The profile gauge always goes in column 0 when its key is present.
          portalView.addPortlet(0, gaugePortlet);
        }
        if (result.containsKey("cxsProfilPortail")) {
          final String[] stat = result.get("cxsProfilPortail").split("/");
          final int maxRecords = Integer.parseInt(stat[0]);
          final int nbRecords = Integer.parseInt(stat[1]);
          // Portal statistics with a count of 0 add nothing at all.
          if (nbRecords > 0) {
            // Without a profile gauge, a new gauge goes to column 1; otherwise the portal figures
            // become a second horizontal gauge in the column 0 portlet. E.g. {cxsProfil=10/4,
            // cxsProfilPortail=5/2} gives one portlet with two gauges.
            if (gaugePortlet == null) {
              gaugePortlet = new GaugePortlet(Integer.valueOf(maxRecords), Integer.valueOf(nbRecords),
                  CxfTraductClient.getString("cxsProfilPortail"));
              portalView.addPortlet(1, gaugePortlet);
            } else {
              gaugePortlet.addGaugeHorizontal(maxRecords, nbRecords, CxfTraductClient.getString("cxsProfilPortail"));
            }
          }
        }
      }
    });

    // Counts cxsProfilConnexion rows per logonID with dateLogon as the date property, 3 columns of
    // width 75; the "-2m" argument is passed as is.
    final TimeCrossTabPortlet connexionParLogonID = new TimeCrossTabPortlet(new PortletTimeCrossTabInfo()
        .setCountObjectName("cxsProfilConnexion").setRowProperty("logonID").setLargeurCols(75)
        .setDateProperty("dateLogon").setNbCols(3), "-2m");
    portalView.addPortlet(1, connexionParLogonID);

  }

}
