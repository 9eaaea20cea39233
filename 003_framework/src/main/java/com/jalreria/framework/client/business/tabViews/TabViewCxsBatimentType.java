/*
 * Builds the tabbed view for BatimentType records, bound to the object returned by
 * CxsBatimentTypeDS.getInstance(). The nested Factory is called to build the view and then
 * remembers that view's ID. getAllViewFactory wraps this Factory with the BatimentType detail and
 * list factories in an AllViewsFactory. Popup dimensions come from the base class.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsBatimentTypeDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsBatimentType extends CxfTabViewObject
{
  /**
   * Class name returned as the description by every Factory instance.
   */
  private static final String DESCRIPTION = TabViewCxsBatimentType.class.getName();

  public TabViewCxsBatimentType()
  {
    // Chains to the two-argument constructor with nulls.
    this(null, null);
  }

  public TabViewCxsBatimentType(final IViewInitialisation aViewParams,
                             final IViewAction anOpenViewAction)
  {
    super(CxsBatimentTypeDS.getInstance(), aViewParams, anOpenViewAction);
    if (CxfClientLog.isLogEnabled())
    {
      // The object name comes from the inherited listDS, which is read only when logging is
      // enabled.
      CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
    }
  }

  /**
   * Factory de chargement des vues pour le type BatimentType. - sera appelé lors de l'ouverture de la vue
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
      TabViewCxsBatimentType view = new TabViewCxsBatimentType(aViewParams, anOpenViewAction);
      // Only the newest view's ID is kept; before any create it is null.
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
    // Factories are given in the order tab, detail, list.
    return new AllViewsFactory(new Factory(), new DetailViewCxsBatimentType.Factory(), new ListViewCxsBatimentType.Factory());
  }
}
