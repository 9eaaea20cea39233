/*
 * Shows the records of the CxsGroupeUtilisateurDS data source in a grid with three columns. Each
 * row can be expanded into a tab set whose user tab lists the users that belong to that record's
 * group. The tab set is built by a static method, so it can be created from any Record and not
 * only from this grid. Its user grid is built lazily the first time the tab is selected. An
 * extension registered under "cxsGroupeUtilisateur", if one exists, may then add more tabs.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsGroupeUtilisateurDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class ListViewCxsGroupeUtilisateur extends CxfListViewObject {
	public ListViewCxsGroupeUtilisateur(IListViewInit initHandler) {
		super(CxsGroupeUtilisateurDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsGroupeUtilisateur(initHandler);
		}
	}

	/**
	 * Columns are 200 pixels wide, and the last two take extra flags that plain name columns do
	 * not.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXTextListField(listDS, "cxsGru_nom", 200),
			new CXTextListField(listDS, "cxsUti_completeName", 200, true, false),
			new CXTextListField(listDS, "cxsGrt_nom", 200, true, false),
		};
	}
	/* *********************************************************************************
	 * Lignes détail
	 */
	protected void doInitListe() {
		// Row expansion must be on for doCreateExpansionComponent to be called.
		laListe.setCanExpandRecords(true);
	}
	protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
		return getLinkedObjectsTab(theRecord);
	}
	/**
	 * Static and taking a plain Record, so callers outside this grid can reuse it; the record must
	 * carry "cxsGru_id", read when the tab is first selected.
	 */
	public static TabSet getLinkedObjectsTab(final Record theRecord) {
		TabSet infoTabSet = new TabSet();
		infoTabSet.setHeight(350);

		Tab
		tabIntervenants = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		tabIntervenants.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				// the user list is built only the first time the tab is shown
				if (event.getTabPane() == null) {
					// A new grid on the shared CxsUtilisateurDS instance, with its own fields, so
					// the main list's columns are untouched.
					CXListGrid listeUti = new CXListGrid();
					CxsUtilisateurDS utiDS = CxsUtilisateurDS.getInstance();
					// Filters users on "inGroupeUti" equal to this record's "cxsGru_id", for
					// example 12, so only members of group 12 are fetched.
					listeUti.setInitialCriteria( new AdvancedCriteria("inGroupeUti", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsGru_id")));
					// Set before the data source, so the grid fetches on its own once drawn.
					listeUti.setAutoFetchData(true);
					listeUti.setDataSource(utiDS);
					listeUti.setFields(new ListGridField[]{
							new CXImageListField(utiDS, "cxsUti_image"),
							new CXTextListField(utiDS, "cxsUti_civilite", 50),
							new CXTextListField(utiDS, "cxsUti_nom"),
							new CXTextListField(utiDS, "cxsUti_prenom"),
							new CXTextListField(utiDS, "cxsUti_telPro"),
							});
					// Setting the pane makes later selections see a non-null pane and skip the
					// rebuild.
					event.getTab().setPane(listeUti);
				}
			}
		});
		infoTabSet.addTab(tabIntervenants);

		// The user tab is added first, so any extension tabs follow it.
		if (ExtensionViewFactory.exists("cxsGroupeUtilisateur"))
			ExtensionViewFactory.get("cxsGroupeUtilisateur").extendLinkedObjectsTab(infoTabSet, theRecord);

		return infoTabSet;		
	}
}
