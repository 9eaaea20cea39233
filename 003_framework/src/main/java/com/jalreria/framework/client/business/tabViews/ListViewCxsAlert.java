/*
 * Lists alerts over CxsAlertDS, and only an admin connected user may create, update or delete
 * them. A toolbar button and a context-menu entry both call executeRelaunch. That method sends the
 * ids of the selected rows to the alert service in one call and refreshes the grid when the call
 * succeeds.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsAlertDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.menu.MenuItem;

public class ListViewCxsAlert extends CxfListViewObject {

	public ListViewCxsAlert(IListViewInit initHandler)
	{
		super(CxsAlertDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsAlert(initHandler);
		}
	}


	@Override
	public ListGridField[] getListeColumns() {
		
		// The first column is the status field built by CxsAlertDS; the rest are text and
		// date-time columns over the alert fields.
		return new ListGridField[] {
				CxsAlertDS.createStatutListField(),
				new CXTextListField(listDS, "cxsAle_title", 150),
				new CXTextListField(listDS, "cxsAle_parentType", 100, true, false),
				new CXTextListField(listDS, "cxsAle_parentId", 50, false, false),
				new CXTextListField(listDS, "cxsAle_parentTitle", 100, true, false),
				new CXTextListField(listDS, "cxsAle_actionType", 100, true, false),
				new CXTextListField(listDS, "cxsAle_destination", 200, true, false),
				new CXDateTimeListField(listDS, "cxsAle_executionTime", true, false),
				new CXTextListField(listDS, "cxsAle_executionResult", true, false),
				new CXTextListField(listDS, "cxsAle_type", 50, true, false),
				new CXTextListField(listDS, "cxsAle_startType", 50, true, false),
				new CXDateTimeListField(listDS, "cxsAle_startTime"),
				new CXTextListField(listDS, "cxsAle_subject", false),
				new CXTextListField(listDS, "cxsAle_params", false, false),
				new CXTextListField(listDS, "cxsAle_id", false, false)
		};
	}
	
	/**
	 * Each of the three permission checks looks only at whether the connected user is an admin;
	 * the record itself is not consulted.
	 */
	@Override
	public boolean canCreate() {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canUpdate(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canDelete(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	
	@Override
	protected void doInitToolbarButtonsAfter() {
		// Ajoute le bouton de relance
		mainToolbar.addSeparator();
		// Title and tooltip both use the "all.relaunch" translation.
		CXToolbarButton tbRelaunch = new CXToolbarButton();
		tbRelaunch.setTitle(CxfTraductClient.getString("all.relaunch"));
		tbRelaunch.setTooltip(CxfTraductClient.getString("all.relaunch"));
		tbRelaunch.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				executeRelaunch();
			}
		});
		mainToolbar.addButton(tbRelaunch);
	}

	@Override
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		// The id "all.relaunch" is the one doContextMenuSelected matches to trigger a relaunch.
		contextMenu.addMenuItem("all.relaunch");
		return contextMenu;
	}


	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		if ("all.relaunch".equals(menuID)) {
			executeRelaunch();
		} else {
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
		}
	}
	
	protected void executeRelaunch() {
		// Returns without calling the server when nothing is selected, whether the selection is
		// null or empty.
		Record[] selRecords = getSelection();
		if (selRecords == null || selRecords.length == 0) {
			return;
		}
		// All selected ids are joined into one string, so a single service call covers the whole
		// selection.
		String alertIds = CxfClientUtils.getJoinedValues(selRecords, "cxsAle_id");
		CxsAlertDS.getInstance().getServiceAsync().relaunch(alertIds, new CxfAsyncCallback<Void>() {

			@Override
			protected void doOnSuccess(Void result) {
				// Reloads the grid only after the server reports success, so the list shows the
				// relaunched alerts' new state.
				refresh();
			}
		});
		
	}
}
