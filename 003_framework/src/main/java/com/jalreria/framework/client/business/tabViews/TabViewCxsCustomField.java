/*
 * Binds the custom-field data source to a tab view and supplies the factories that build it. A
 * caller gets an AllViewsFactory from getAllViewFactory, whose tab factory constructs the view and
 * keeps its ID. The constructor hands the shared CxsCustomFieldDS instance to CxfTabViewObject and
 * then logs the creation if logging is enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCustomFieldDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsCustomField extends CxfTabViewObject
{
	public static class Factory implements IViewFactory
	{
		@Override
		public String getDescription()
		{
			return	TabViewCxsCustomField.DESCRIPTION;
		}
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			final TabViewCxsCustomField	litTabView	= new TabViewCxsCustomField(viewParams, viewAction);
			
			// Keeps the new view's ID for getID. Before the first create, getID returns null, and
			// each later create overwrites it with the ID of the newest view.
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
		// Each call builds three new factory objects, one each for the tab, detail and list views,
		// so callers do not share factory state.
		return new AllViewsFactory(new TabViewCxsCustomField.Factory(), new DetailViewCxsCustomField.Factory(), new ListViewCxsCustomField.Factory());
	}
	
	public TabViewCxsCustomField()
	{
		this(null, null);
	}
	
	public TabViewCxsCustomField(IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(CxsCustomFieldDS.getInstance(), viewParams, viewAction);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
	}
	
	private static final String	DESCRIPTION	= TabViewCxsCustomField.class.getName();
}
