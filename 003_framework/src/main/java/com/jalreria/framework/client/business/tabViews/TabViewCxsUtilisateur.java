package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

/**
 * TabViewXxx contient le code spécifique pour gérer l'onglet :
 * - tabs UI,
 * - barres de boutons, 
 * - méthodes add, delete, cancel, duplicate, create,
 */
public class TabViewCxsUtilisateur extends CxfTabViewObject
{

	/**
	 * Used as the factory description, so it equals the fully qualified class name.
	 */
	private static final String DESCRIPTION = TabViewCxsUtilisateur.class.getName();

	public TabViewCxsUtilisateur()
	{
		// With no parameters or action, the parent view falls back to its own defaults.
		this(null, null);
	}
	
	public TabViewCxsUtilisateur(IViewInitialisation viewParams, IViewAction viewAction)
	{
		// Every view of this tab uses the shared CxsUtilisateurDS instance as its list data
		// source.
		super(CxsUtilisateurDS.getInstance(), viewParams, viewAction);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");		
	}
	
	//---------------------------------------------	
	// IViewFactory
	
	public static class Factory implements IViewFactory
	{

		private String id;
		
		public Factory()
		{ }
		
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			TabViewCxsUtilisateur view =  new TabViewCxsUtilisateur(viewParams, viewAction);
			// The id is only known once a view has been created; getID() returns null before the
			// first create() and the latest view's id afterwards.
			id = view.getID();
			return view;
			
		}
		
		public String getID()
		{
			return id;
		}
		
		public String getDescription()
		{
			return DESCRIPTION;
		}
		
	}
	
	/**
	 * Crée la factory pour cet objet
	 * 
	 * @return IAllViewsFactory TabView, ListView, DetailView
	 */
	public static IAllViewsFactory getAllViewFactory()
	{
		// A new AllViewsFactory is built on each call, with no caching, unlike the dynamic table
		// tab.
		return new AllViewsFactory
			(new Factory(), new DetailViewCxsUtilisateur.Factory(), new ListViewCxsUtilisateur.Factory());
	}	
	
	//-------------------------------------------------------
	// Tailles écran et popup
	
	/**
	 * Largeur minimale par défaut de la popup qui contient la vue
	 */
	public int getMinPopupWidth()	{ return 950; }
	/**
	 * Hauteur minimale par défaut de la popup qui contient la vue
	 */
	public int getMinPopupHeight()	{ return 600; }

	//-------------------------------------------------------
	// StatGeneralTab
	
	/**
	 * Délègue la création du StatGeneral à l'extension cxsUtilisateur si elle existe
	 */
	@Override
	protected void doCreateDefaultStatGeneral(CxfPortalView portalView)
	{
		// Without a registered cxsUtilisateur extension, no general statistics are added to the
		// portal view.
		if (ExtensionViewFactory.exists("cxsUtilisateur"))
			ExtensionViewFactory.get("cxsUtilisateur").extendStatGeneral(portalView);
	}
}
