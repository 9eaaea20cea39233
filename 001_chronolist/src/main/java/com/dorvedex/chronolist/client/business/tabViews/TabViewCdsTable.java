/*
 * Tab view for table records backed by the CdsTableDS singleton. It listens for
 * "eventTablesUpdated" and then closes every open tab except list tabs, and the subscription is
 * released when the view is destroyed. Deleting is split by tab_versionDB: a version 0 record goes
 * through the framework's normal delete, while any other record is only marked as deleted on the
 * server and its list row is then refreshed.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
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
import com.dorvedex.chronolist.client.business.CdsTableDS;

public class TabViewCdsTable extends CxfTabViewObject {

	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation params, IViewAction viewAction) {
			TabViewCdsTable view = new TabViewCdsTable(params, viewAction);
			id = view.getID();
			return view;
		}
		
		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}		
	}

	public static IAllViewsFactory getAllViewFactory() {
		return new AllViewsFactory(new Factory(), new DetailViewCdsTable.Factory(), new ListViewCdsTable.Factory());
	}

	
	private static final String DESCRIPTION = TabViewCdsTable.class.getName();
	
	public TabViewCdsTable() {
		this(null, null);
	}
	
	public TabViewCdsTable(IViewInitialisation params, IViewAction viewAction) {		
		super(CdsTableDS.getInstance(), params, viewAction);
		// Detail tabs may show data that is out of date after the table update, so only list tabs
		// are kept.
		Subscription subscription = CxfEventBus.subscribe("eventTablesUpdated", new TopicSubscriber<Void>() {
			public void onEvent(Subscription subscription, Void event) {
				for (Tab openTab: mainTabSet.getTabs()) {
					if (!isTabListe(openTab)) {
						mainTabSet.removeTab(openTab);
					}
				}
			}
		});
		// Ties the subscription to this view's lifetime, so a destroyed view no longer reacts to
		// the event.
		registerForDestroy(subscription);
		
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	
	@Override
	protected void doExecDelete(final Record theRecord) {
		// Version 0 takes the framework's normal delete. A record with version 3, for example, is
		// instead flagged through markAsDeleted and stays in the list.
		if (theRecord.getAttributeAsInt("tab_versionDB").intValue() == 0) {
			super.doExecDelete(theRecord);
		} else {
			CdsTableDS.getInstance().getServiceAsync().markAsDeleted(theRecord.getAttributeAsInt("tab_id"), new CxfAsyncCallback<Void>() {
				@Override
				protected void doOnSuccess(Void result) {
					// The reply is asynchronous and may arrive after the list is gone, so a null
					// list is skipped.
					if (laListe == null)
						return;
					laListe.refreshRecord(theRecord);
				}
			});
		}
	}	

	/**
	 * Each selected record is handled separately, so a mixed selection can trigger both plain
	 * deletes and separate server calls to mark records as deleted.
	 */
	protected void doExecDelete(Record[] selRecords) {
		for (final Record selRecord : selRecords) {
			doExecDelete(selRecord);
		}
	}	

}
