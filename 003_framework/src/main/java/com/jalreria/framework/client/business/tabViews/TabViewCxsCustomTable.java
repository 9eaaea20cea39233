/*
 * Tab view for custom tables that changes how records are deleted and reacts to table updates.
 * Deleting a record first reads its cxsCut_versionDB attribute. Zero goes to the inherited delete;
 * any other value calls the service's markAsDeleted with cxsCut_id and refreshes that row in the
 * list once the server answers. The constructor also subscribes to the eventTablesUpdated topic
 * and prunes open tabs when it fires. The factories follow the same pattern as the other tab
 * views.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCustomTableDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.tab.Tab;

public class TabViewCxsCustomTable extends CxfTabViewObject
{
	@Override
	protected void doExecDelete(Record theRecord)
	{
		// Tables never deployed to the database are deleted outright, others are only marked as deleted
		if (theRecord.getAttributeAsInt("cxsCut_versionDB") == 0)
			super.doExecDelete(theRecord);
		else
			CxsCustomTableDS.getInstance().getServiceAsync().markAsDeleted(theRecord.getAttributeAsInt("cxsCut_id"), new CxfAsyncCallback<Void>()
			{
				@Override
				protected void doOnSuccess(Void textReceived)
				{
					// laListe may be null when the asynchronous reply arrives, so the refresh is
					// skipped in that case.
					if (TabViewCxsCustomTable.this.laListe == null)
						return;
					
					TabViewCxsCustomTable.this.laListe.refreshRecord(theRecord);
				}
			});
	}
	
	@Override
	protected void doExecDelete(Record[] selRecords)
	{
		// Each selected record goes through the single-record path in turn. A mixed selection can
		// therefore delete some rows outright and send one markAsDeleted call for each deployed
		// table, while an empty array does nothing.
		for (Record selRecord : selRecords)
			this.doExecDelete(selRecord);
	}
	
	public static class Factory implements IViewFactory
	{
		@Override
		public String getDescription()
		{
			return	TabViewCxsCustomTable.DESCRIPTION;
		}
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			final TabViewCxsCustomTable	litTabView	= new TabViewCxsCustomTable(viewParams, viewAction);
			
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
		return new AllViewsFactory(new TabViewCxsCustomTable.Factory(), new DetailViewCxsCustomTable.Factory(), new ListViewCxsCustomTable.Factory());
	}
	
	public TabViewCxsCustomTable()
	{
		this(null, null);
	}
	
	public TabViewCxsCustomTable(IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(CxsCustomTableDS.getInstance(), viewParams, viewAction);
		
		// When tables are updated, close every open tab except the list tab
		final Subscription	subscription	= CxfEventBus.subscribe("eventTablesUpdated", new TopicSubscriber<Void>()
		{
			@Override
			public void onEvent(Subscription subscription, Void eventData)
			{
				for (Tab openTab : TabViewCxsCustomTable.this.mainTabSet.getTabs())
					if (!TabViewCxsCustomTable.this.isTabListe(openTab))
						TabViewCxsCustomTable.this.mainTabSet.removeTab(openTab);
			}
		});
		
		// Passing the subscription to registerForDestroy ties it to this view's teardown.
		this.registerForDestroy(subscription);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + this.listDS.getCxObjectName(), "end");
	}
	
	private static final String	DESCRIPTION	= TabViewCxsCustomTable.class.getName();
}
