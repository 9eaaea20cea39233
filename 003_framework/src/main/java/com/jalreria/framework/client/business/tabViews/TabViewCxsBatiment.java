/*
 * Builds the tabbed view for Batiment records on top of CxfTabViewObject, bound to the object
 * returned by CxsBatimentDS.getInstance(). The nested Factory makes a view each time one is opened
 * and keeps the ID of the last one. getAllViewFactory combines it with the Batiment detail and
 * list factories. The minimum popup size is set to 900 wide and 400 high.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsBatiment extends CxfTabViewObject
{
  /**
   * Full class name, used as the description of every Factory instance.
   */
  private static final String DESCRIPTION = TabViewCxsBatiment.class.getName();

  public TabViewCxsBatiment()
  {
    // Both constructor arguments are null on this path.
    this(null, null);
  }

  public TabViewCxsBatiment(final IViewInitialisation aViewParams,
                             final IViewAction anOpenViewAction)
  {
    super(CxsBatimentDS.getInstance(), aViewParams, anOpenViewAction);
    if (CxfClientLog.isLogEnabled())
    {
      // Logged only when logging is enabled; listDS is the inherited field that supplies the
      // object name.
      CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
    }
  }

  /**
   * Factory de chargement des vues pour le type Batiment. - sera appelé lors de l'ouverture de la vue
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
      TabViewCxsBatiment view = new TabViewCxsBatiment(aViewParams, anOpenViewAction);
      // The stored ID changes with each create, so it is null before the first call and then holds
      // the last view's ID.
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
    return new AllViewsFactory(new Factory(), new DetailViewCxsBatiment.Factory(), new ListViewCxsBatiment.Factory());
  }

  @Override
  public int getMinPopupWidth()
  {
    // Wider than it is tall: 900 wide against a 400 minimum height.
    return 900;
  }

  @Override
  public int getMinPopupHeight()
  {
    return 400;
  }
}
