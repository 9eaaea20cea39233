/*
 * Lists custom tables with a status icon that compares each table's application version with its
 * database version. An upgrade-all button below the grid calls the upgrade service of
 * CxsCustomTableDS. On success it shows a success message and publishes "reload" on the event bus.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCustomTableDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.widgets.CXButton;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.List;

/**
 * Tables customisees
 * 
 */
public class ListViewCxsCustomTable extends CxfListViewObject {
  
	/**
	 * Lets callers create this view through IListViewFactory from only an init handler.
	 */
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCustomTable(initHandler);
		}
	}

	public ListViewCxsCustomTable(IListViewInit initHandler) {
    super(CxsCustomTableDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	public ListGridField[] getListeColumns() {
		
		ListGridField falgField = new CXTextListField("colorIcon", " ");
		falgField.setWidth(25);
		falgField.setCanEdit(false);
		// icône d'état : nouvelle, supprimée, version modifiée ou à jour
		falgField.setCellFormatter(new CellFormatter() {
			@Override public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// A DB version of 0 marks a table that is new, so it gets the add icon before any
				// other check. The deletion mark is then compared case-insensitively, so "TRUE"
				// also counts. After that the two versions are compared as strings: APP "3"
				// against DB "2" gives the edit icon.
				if (record.getAttributeAsInt("cxsCut_versionDB") == 0) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/add.png");
				} else if ("true".equalsIgnoreCase(record.getAttributeAsString("cxsCut_markAsDeleted"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/remove.png");
				} else if (!record.getAttributeAsString("cxsCut_versionAPP").equals(record.getAttributeAsString("cxsCut_versionDB"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/ok.png");
				}
			} 
		});

    // The name column is 200 wide and the id column 40.
    return new ListGridField[] {
    		falgField,
    		
    		new CXTextListField(listDS, "cxsCut_nomAPP", 200),
    		new CXTextListField(listDS, "cxsCut_description"),
    		new CXTextListField(listDS, "cxsCut_titleField",true, false),
    		new CXTextListField(listDS, "cxsCut_rechField",true, false),
    		new CXTextListField(listDS, "cxsCut_versionDB", 100,true, false),
    		new CXTextListField(listDS, "cxsCut_versionAPP", 100,true, false),
    		new CXTextListField(listDS, "cxsCut_isMapped",true, false),
    		new CXTextListField(listDS, "cxsCut_id", 40,true, false),
    };
  }

	/**
	 * Places the upgrade button panel in layoutListe, below the grid.
	 */
	@Override protected void addMembersSousListe(VLayout layoutListe) {
		CXButton buttonUpgrade = new CXButton(CxfTraductClient.getString("button.upgradeAll"));
    buttonUpgrade.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {

      	// One service call upgrades all tables; the grid selection plays no part in it.
      	CxsCustomTableDS.getInstance().getServiceAsync().upgrade(new CxfAsyncCallback<List<Integer>>() {
      		protected void doOnSuccess(List<Integer> removedTables) {

      			showSuccess();
      			// The success message and "reload" are issued only from doOnSuccess, after the
      			// server has answered.
      			CxfEventBus.publish("reload");
      		}
      	});
      }
    });

    HLayout boutonsPanel = new HLayout();
    // An auto height makes the panel only as tall as its button, with a 5 pixel margin.
    boutonsPanel.setMargin(5);
    boutonsPanel.setMembers(new Canvas[] { buttonUpgrade });
    boutonsPanel.setAutoHeight();
    
    layoutListe.addMember(boutonsPanel);
	}
	
  @Override
  public void destroy() {
  	super.destroy();
  	
    Scheduler.get().scheduleDeferred(new ScheduledCommand() {
		  public void execute() {
		  }
    });
  }
}
