/*
 * Builds the tabbed view for CustomAttribute records, bound to the object returned by
 * CxsCustomAttributeDS.getInstance(), whose tabs depend on the "req.caractFrom" open parameter.
 * getFrom reads that parameter. openTab uses it to clear all open tabs when a new opening comes
 * from a different source, and the "new" and "search" tab titles are built from its translated
 * value. When the parameter is absent, the base titles are used. Factory and getAllViewFactory
 * follow the same create-and-record-ID pattern as the other tab views.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsCustomAttribute extends CxfTabViewObject
{
  /**
   * Full class name, returned by getDescription of every Factory.
   */
  private static final String DESCRIPTION = TabViewCxsCustomAttribute.class.getName();

  public TabViewCxsCustomAttribute()
  {
    this(null, null);
  }

  public TabViewCxsCustomAttribute(final IViewInitialisation aViewParams,
                             final IViewAction anOpenViewAction)
  {
    super(CxsCustomAttributeDS.getInstance(), aViewParams, anOpenViewAction);
    if (CxfClientLog.isLogEnabled())
    {
      // Logged only when logging is enabled, with the object name read from the inherited listDS.
      CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
    }
  }

  /**
   * Factory de chargement des vues pour le type CustomAttribute. - sera appelé lors de l'ouverture de la vue
   */
  public static class Factory implements IViewFactory
  {
    private String id;

    public Factory()
    {
    }

    @Override
    public Canvas create(final IViewInitialisation aViewParams, final IViewAction anOpenViewAction)
    {
      TabViewCxsCustomAttribute view = new TabViewCxsCustomAttribute(aViewParams, anOpenViewAction);
      // Replaced by each create, so getID is null before the first view and then names the latest
      // one.
      this.id = view.getID();
      return view;
    }

    @Override
    public String getID()
    {
      return this.id;
    }

    @Override
    public String getDescription()
    {
      return DESCRIPTION;
    }
  }

  /**
   * retourne la factory de la vue tabView associée
   */
  public static IAllViewsFactory getAllViewFactory()
  {
    return new AllViewsFactory(new Factory(), new DetailViewCxsCustomAttribute.Factory(),new ListViewCxsCustomAttribute.Factory());
  }
  
  /**
   * Returns null when there are no open parameters; otherwise returns the "req.caractFrom" value,
   * which may be null.
   */
  protected static String getFrom(IViewInitialisation viewParams){
    if (viewParams.getOpenParameters()==null) return null;
    return viewParams.getOpenParameters().getParam("req.caractFrom");
  }

  @Override
  public void openTab(IViewInitialisation newViewParams) {
    // tabs opened for another source object are dropped before opening the new one
    if (this.mainTabSet.getNumTabs()>0){
      // The current source is read from this.viewParams and compared with the new one through
      // CxfClientUtils.isEqual; if they match, the open tabs are kept.
      if (!(CxfClientUtils.isEqual(getFrom(this.viewParams), getFrom(newViewParams)))){
	    while (this.mainTabSet.getNumTabs()>0) this.mainTabSet.removeTab(0);
      }
    }
    // The base opening runs in every case, whether or not tabs were cleared.
    super.openTab(newViewParams);
  }

  @Override
  protected String doGetTabTitleNew() {
    String s = getFrom(this.viewParams);
    // With no source, the base class supplies the title.
    if (s==null) return super.doGetTabTitleNew();
    // The title is the new-icon HTML, a space, then "all.titreNew" translated with the translated
    // source value as its argument.
    return CxfClientUtils.getCXIconHTML("toolbar/new.png")+
           " "+CxfTraductClient.getString("all.titreNew",CxfTraductClient.getString(s));
  }
  
  @Override
  protected String doGetTabTitleSearch() {
    String s = getFrom(this.viewParams);
    // Same rule as the "new" title: with no source, the base title is used; otherwise the search
    // icon and "all.titreSearch" wrap the translated source.
    if (s==null) return super.doGetTabTitleSearch();
    return CxfClientUtils.getCXIconHTML("toolbar/search.png")+
           " "+CxfTraductClient.getString("all.titreSearch",CxfTraductClient.getString(s));
  }

}
