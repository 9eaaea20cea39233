/*
 * Tab view over the shared CxsExportDS instance. It uses a nested Factory that creates the view
 * and remembers its ID, and getAllViewFactory groups that factory with the export detail and list
 * factories. Unlike the plain tab views, it overrides the minimum popup size, asking for at least
 * 850 wide and 500 high. The constructor logs the creation only when CxfClientLog has logging
 * enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsExportDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsExport extends CxfTabViewObject
{
	public static class Factory implements IViewFactory
	{
		@Override
		public String getDescription()
		{
			return	TabViewCxsExport.DESCRIPTION;
		}
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			final TabViewCxsExport	litTabView	= new TabViewCxsExport(viewParams, viewAction);
			
			// Once the view is built, its ID is copied into the factory so getID reports the most
			// recently created view; before any create, it reports null.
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
		return new AllViewsFactory(new TabViewCxsExport.Factory(), new DetailViewCxsExport.Factory(), new ListViewCxsExport.Factory());
	}
	
	public TabViewCxsExport()
	{
		this(null, null);
	}
	
	public TabViewCxsExport(IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(CxsExportDS.getInstance(), viewParams, viewAction);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
	}

	/**
	 * Overrides the inherited minimum popup width with 850, and the override below sets the
	 * minimum height to 500.
	 */
	@Override
	public int getMinPopupWidth()
	{
		return	850;
	}

	@Override
	public int getMinPopupHeight()
	{
		return	500;
	}
	
	private static final String	DESCRIPTION	= TabViewCxsExport.class.getName();
}
