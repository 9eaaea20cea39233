/*
 * Defines the grid listing companies from CxsSocieteDSList: its column set, expandable rows and a
 * context menu that opens related lists or a statistics pie chart. The nested Factory lets the
 * view framework build an instance from an IListViewInit handler. Expanding a row builds the
 * linked-objects tab set from DetailViewCxsSociete for that record. doCreateContextMenu registers
 * menu IDs that doContextMenuSelected later matches by string, and any ID it does not recognise
 * goes to the parent handler, so the two methods must be changed together.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.listgrid.CXHttpListField;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.vizualisation.CXPieChart;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.tab.TabSet;

public class ListViewCxsSociete extends CxfListViewObject {
	/**
	 * Builds a new list view on every call, passing the init handler straight through; the factory
	 * itself keeps no state.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsSociete(initHandler);
		}
	}

	public ListViewCxsSociete(IListViewInit initHandler) {
		// The singleton data source is handed to the superclass, which exposes it as listDS for
		// the columns, the menu handlers and the log line below.
		super(CxsSocieteDSList.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		// Columns are grouped by attribute prefix (company, address, contact, registration) and
		// returned in that same grouping; each name must match an attribute of listDS.
		ListGridField cxsSoc_nom = new CXTextListField(listDS, "cxsSoc_nom");
		// This column is given a second attribute name, cxsSoc_parentTitle, in addition to
		// cxsSoc_parent.
		ListGridField cxsSoc_parent = new CXTextListField(listDS, "cxsSoc_parent", "cxsSoc_parentTitle", true);
		ListGridField cxsSoc_nomCommercial = new CXTextListField(listDS, "cxsSoc_nomCommercial", false);
		ListGridField cxsSoc_code = new CXTextListField(listDS, "cxsSoc_code", 100, false);

		ListGridField cxsAdr_adr1 = new CXTextListField(listDS, "cxsAdr_adr1");
		ListGridField cxsAdr_adr2 = new CXTextListField(listDS, "cxsAdr_adr2", false);
		ListGridField cxsAdr_cp = new CXTextListField(listDS, "cxsAdr_cp");
		ListGridField cxsAdr_ville = new CXTextListField(listDS, "cxsAdr_ville");
		// Unlike the other columns, the country column is also given the CxsCountryDS singleton.
		ListGridField cxsCou_id = new CXTextListField(listDS, "cxsCou_id", CxsCountryDS.getInstance());

		// The http and image attributes use dedicated field classes; every other column is a text
		// field.
		ListGridField cxsAge_http = new CXHttpListField(listDS, "cxsAge_http", false);
		ListGridField cxsAge_email = new CXTextListField(listDS, "cxsAge_email", false);
		ListGridField cxsAge_tel = new CXTextListField(listDS, "cxsAge_tel", false);
		ListGridField cxsAge_fax = new CXTextListField(listDS, "cxsAge_fax", false);

		ListGridField cxsSoc_image = new CXImageListField(listDS, "cxsSoc_image", false);
		ListGridField cxsSoc_numeroAPE = new CXTextListField(listDS, "cxsSoc_numeroAPE", false);
		ListGridField cxsSoc_numeroSIRET = new CXTextListField(listDS, "cxsSoc_numeroSIRET", false);

		return new ListGridField[] { cxsSoc_nom, cxsSoc_parent, cxsSoc_nomCommercial, cxsSoc_code,
				cxsAdr_adr1, cxsAdr_adr2, cxsAdr_cp, cxsAdr_ville, cxsCou_id,
				cxsAge_http, cxsAge_email, cxsAge_tel , cxsAge_fax,
				cxsSoc_image, cxsSoc_numeroAPE, cxsSoc_numeroSIRET};
	}

	@Override
	protected boolean haveDetailStat() {
		return true;
	}

	@Override
	protected void doInitListe() {
		// SmartGWT only asks for expansion components when record expansion is enabled, so without
		// this doCreateExpansionComponent would never be called.
		laListe.setCanExpandRecords(true);
	}

	@Override
	protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
		// A new tab set is built for each expanded record, and its height is fixed at 350 pixels
		// so the expanded row has a definite size.
		TabSet infoTabSet = DetailViewCxsSociete.getLinkedObjectsTab(theRecord);
		infoTabSet.setHeight(350);
		return infoTabSet;
	}

	@Override
	protected CXContextMenu doCreateContextMenu(final boolean prepareToAdd) {
		// Extra entries are appended to the menu built by the superclass.
		CXContextMenu contextMenu = super.doCreateContextMenu(true);

		// The first argument is the menu ID tested in doContextMenuSelected; the label is the
		// translated text of the same key, prefixed with " - ".
		contextMenu.addMenuItem("cxsAgence.titreListe", " - " + CxfTraductClient.getString("cxsAgence.titreListe"));
		contextMenu.addMenuItem("cxsUtilisateur.titreListe", " - " + CxfTraductClient.getString("cxsUtilisateur.titreListe"));
		contextMenu.addMenuItem("chapitre.childSocietes", " - " + CxfTraductClient.getString("chapitre.childSocietes"));
		
		// The statistics sub-menu holds a single item whose ID, cxsSociete.statUtiParAgence, is
		// handled by the pie-chart branch below.
		CXContextMenu sousMenuStatistique = new CXContextMenu(this); 
		sousMenuStatistique.addMenuItem("cxsSociete.statUtiParAgence");
		contextMenu.addSubMenu("button.stat", sousMenuStatistique);

		return contextMenu;
	}

	@Override
	public void doContextMenuSelected(final String menuID, final String menuTitle, final MenuItem menuItem) {
		// Each branch here acts on the grid's currently selected record and opens the result in a
		// WinShowObject titled with the menu label.
		if ("cxsAgence.titreListe".equals(menuID)) {
			new WinShowObject(DetailViewCxsSociete.getViewAgence(laListe.getSelectedRecord()), menuTitle);
		}
		else if ("cxsUtilisateur.titreListe".equals(menuID)) {
			new WinShowObject(DetailViewCxsSociete.getViewUtilisateur(laListe.getSelectedRecord()), menuTitle);
		}
		else if ("chapitre.childSocietes".equals(menuID)){
			new WinShowObject(DetailViewCxsSociete.getViewEnfants(laListe.getSelectedRecord()), menuTitle);
		}
		else if ("cxsSociete.statUtiParAgence".equals(menuID)) {
			// The selected company's key is read through the data source's primary-key attribute
			// name; for a key of 12, the criteria below become cxsSoc_id EQUALS 12.
			Integer pkValue = laListe.getSelectedRecord().getAttributeAsInt(listDS.getCxPKAttribute());
			// The pie is built over CxsUtilisateurDS using the grid's current list parameters, and
			// the criteria restrict it to users of the selected company; PortletPieInfo is given
			// cxsUtilisateur and cxsAgence.nom.
			CXPieChart pie = CxfClientUtils.createPie(menuTitle, 
					CxfTraductClient.getString("cxsAgence"), CxfTraductClient.getString("cxsUtilisateur"),
					CxsUtilisateurDS.getInstance(), new PortletPieInfo("cxsUtilisateur", "cxsAgence.nom"), 
					getListParameters(), new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, pkValue));

			new WinShowObject(pie, menuTitle);
		}
		else {
			// IDs not handled above, including the entries inherited from the parent menu, go to
			// the superclass.
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
		}
	}

	@Override
	protected boolean haveImport() {
		return true;
	}
}
