/*
 * Lists custom screens by title and object name, and lets each row expand into a tab set holding
 * one tab for the skins linked to that screen. The skin list is built the first time the tab is
 * selected, through the static getViewSkin. That method filters a ListViewCxsSkin on the screen's
 * id and gives it a linked action handler on CxsSkinDS.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.business.CxsSkinDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class ListViewCxsCustomScreen extends CxfListViewObject {
  
	/**
	 * Lets callers create this view through IListViewFactory from only an init handler.
	 */
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCustomScreen(initHandler);
		}
	}

	public ListViewCxsCustomScreen(IListViewInit initHandler) {
    super(CxsCustomScreenDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	public ListGridField[] getListeColumns() {
    return new ListGridField[] {
    		new CXTextListField(listDS, "cxsCus_title"),
    		new CXTextListField(listDS, "cxsCus_objectName"),
    };
  }

  protected void doInitListe() {
    // Makes the grid rows expandable.
    laListe.setCanExpandRecords(true);
  }
	
  protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
		
    // The expansion area has a fixed height of 350 so the nested skin list fits inside the
    // expanded row.
    final CXTabSet infoTabSet = new CXTabSet(false);
    infoTabSet.setHeight(350);

    Tab tabSkin = new Tab(CxfTraductClient.getString("cxsSkin.titreListe"));
    tabSkin.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				// The pane is created only while the tab has none, so selecting the tab again
				// reuses the same skin list.
				if (event.getTabPane() == null) {
		    	event.getTab().setPane(
		    			getViewSkin(theRecord));
				}
			}
		});
    infoTabSet.addTab(tabSkin);
		
    return infoTabSet;
  }

  /**
   * Static, so a skin list filtered on a screen record can be built without an instance of this
   * view.
   */
  public static ListViewCxsSkin getViewSkin(final Record theRecord) {
  	
  	ListViewCxsSkin listeSkin = new ListViewCxsSkin(new IListViewInitLinkedAdapter() {
  		
  		@Override public AdvancedCriteria getListForcedCriteria() {
  			// The criteria read the screen id from theRecord each time the skin list asks for its
  			// forced criteria.
  			return new AdvancedCriteria("customScreenId", OperatorId.EQUALS, theRecord.getAttributeAsInt(CxsCustomScreenDS.CUS_ID));  
  		}
  	});
  	
  	listeSkin.setActionHandler(new IListViewActionsLinkedAdapter(CxsSkinDS.getInstance()));
		
		return listeSkin;
  }
}
