/*
 * Supplies the tab view for CxsGroupeUtilisateurDS, using its shared instance, plus the factories
 * the view system uses to build it. getAllViewFactory returns a new bundle of tab, detail and list
 * factories. The tab Factory constructs the view and remembers its ID, and the view's constructor
 * logs its creation when CxfClientLog allows it.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsGroupeUtilisateurDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsGroupeUtilisateur extends CxfTabViewObject
{
	public static class Factory implements IViewFactory
	{
		@Override
		public String getDescription()
		{
			return	TabViewCxsGroupeUtilisateur.DESCRIPTION;
		}
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			final TabViewCxsGroupeUtilisateur	litTabView	= new TabViewCxsGroupeUtilisateur(viewParams, viewAction);
			
			// Stores the created view's ID on the factory. Calling create again replaces it, and
			// getID returns null if create was never called.
			this.id	= litTabView.getID();
			
			return litTabView;
		}
		
		@Override
		public String getID()
		{
			return	this.id;
		}
		
		private String	id;
	}
	
	public static IAllViewsFactory getAllViewFactory()
	{
		// Every call creates new factory instances rather than reusing earlier ones, so the id
		// kept by each tab Factory is specific to that bundle.
		return new AllViewsFactory(new TabViewCxsGroupeUtilisateur.Factory(), new DetailViewCxsGroupeUtilisateur.Factory(), new ListViewCxsGroupeUtilisateur.Factory());
	}
	
	public TabViewCxsGroupeUtilisateur()
	{
		this(null, null);
	}
	
	public TabViewCxsGroupeUtilisateur(IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(CxsGroupeUtilisateurDS.getInstance(), viewParams, viewAction);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
	}
	
	/**
	 * getDescription returns this fully qualified class name rather than any readable label.
	 */
	private static final String	DESCRIPTION	= TabViewCxsGroupeUtilisateur.class.getName();
}
