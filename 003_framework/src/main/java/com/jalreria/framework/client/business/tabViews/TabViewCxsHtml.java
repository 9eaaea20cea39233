/*
 * Tab view over the shared CxsHtmlDS instance, with a Factory that builds it and keeps its ID, and
 * a getAllViewFactory that adds the matching detail and list factories. It raises only the minimum
 * popup height, to 600, and leaves the width to the superclass. The constructor logs the creation
 * if logging is enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsHtmlDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsHtml extends CxfTabViewObject
{
	public static class Factory implements IViewFactory
	{
		@Override
		public String getDescription()
		{
			return	TabViewCxsHtml.DESCRIPTION;
		}
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			final TabViewCxsHtml	litTabView	= new TabViewCxsHtml(viewParams, viewAction);
			
			// The view's ID is read after construction so getID can return it; before any create,
			// getID returns null.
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
		return new AllViewsFactory(new TabViewCxsHtml.Factory(), new DetailViewCxsHtml.Factory(), new ListViewCxsHtml.Factory());
	}
	
	public TabViewCxsHtml()
	{
		this(null, null);
	}
	
	public TabViewCxsHtml(IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(CxsHtmlDS.getInstance(), viewParams, viewAction);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
	}

	/**
	 * Only the height is overridden. The minimum popup width keeps whatever CxfTabViewObject
	 * provides.
	 */
	@Override
	public int getMinPopupHeight()
	{
		return	600;
	}
	
	private static final String	DESCRIPTION	= TabViewCxsHtml.class.getName();
}
