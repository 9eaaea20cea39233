/*
 * Tab view for table field records backed by the CdsTableFieldDS singleton. Its factory bundle
 * pairs it with the detail view and with the list view whose column shows how the APP and DB
 * values differ.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;

public class TabViewCdsTableField extends CxfTabViewObject {

	/**
	 * create stores the new view's ID, so getID returns null until a view has been created.
	 */
	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation params, IViewAction viewAction) {
			TabViewCdsTableField view = new TabViewCdsTableField(params, viewAction);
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

	/**
	 * ListViewCdsTableField.Factory supplies the list part, so the rollback button and the status
	 * icon column appear in this tab view.
	 */
	public static IAllViewsFactory getAllViewFactory() {
		return new AllViewsFactory(new Factory(), new DetailViewCdsTableField.Factory(), new ListViewCdsTableField.Factory());
	}

	
	private static final String DESCRIPTION = TabViewCdsTableField.class.getName();
	
	/**
	 * The no-argument form passes null parameters and a null action to the main constructor.
	 */
	public TabViewCdsTableField() {
		this(null, null);
	}
	
	public TabViewCdsTableField(IViewInitialisation params, IViewAction viewAction) {		
		super(CdsTableFieldDS.getInstance(), params, viewAction);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	
}
