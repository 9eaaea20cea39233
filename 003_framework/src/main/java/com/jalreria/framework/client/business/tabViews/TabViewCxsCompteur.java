/*
 * Builds the tabbed view for Compteur records, bound to the object returned by
 * CxsCompteurDS.getInstance(). The nested Factory creates views on request and keeps the last
 * created view's ID. getAllViewFactory puts that Factory together with the Compteur detail and
 * list factories. Nothing else is overridden.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCompteurDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsCompteur extends CxfTabViewObject
{
  /**
   * Full class name, which every Factory instance reports as its description.
   */
  private static final String DESCRIPTION = TabViewCxsCompteur.class.getName();

  public TabViewCxsCompteur()
  {
    // Passes null view parameters and a null open action.
    this(null, null);
  }

  public TabViewCxsCompteur(final IViewInitialisation aViewParams,
                             final IViewAction anOpenViewAction)
  {
    super(CxsCompteurDS.getInstance(), aViewParams, anOpenViewAction);
    if (CxfClientLog.isLogEnabled())
    {
      // Written only when logging is enabled, with the object name taken from the inherited
      // listDS.
      CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
    }
  }

  /**
   * Factory de chargement des vues pour le type Compteur. - sera appelé lors de l'ouverture de la vue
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
      TabViewCxsCompteur view = new TabViewCxsCompteur(aViewParams, anOpenViewAction);
      // Overwritten by each create, so getID gives null until a view exists and then the latest
      // view's ID.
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
    // Argument order is tab factory, detail factory, list factory.
    return new AllViewsFactory(new Factory(), new DetailViewCxsCompteur.Factory(), new ListViewCxsCompteur.Factory());
  }
}
