/*
 * Defines the user list grid: nineteen columns covering identity, organisation, contact and
 * location, expandable rows and a context menu that an extension may replace. Both constructors
 * end in the two-argument one, so the log line is written once per instance whichever constructor
 * is used. Expanding a row builds DetailViewCxsUtilisateur's linked-objects tab set for that
 * record. When an extension is registered under cxsUtilisateur, it receives the grid and the
 * default menu and returns the menu that is actually used.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tab.TabSet;

public class ListViewCxsUtilisateur extends CxfListViewObject {
	/**
	 * The factory uses the singleton data source through the one-argument constructor.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsUtilisateur(initHandler);
		}
	}

	public ListViewCxsUtilisateur(IListViewInit initHandler) {
		// Delegates so that the setup and logging live only in the constructor that takes a data
		// source.
		this(CxsUtilisateurDS.getInstance(), initHandler);
	}

	public ListViewCxsUtilisateur(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		// The source may be any CxfGwtRpcDataSource, but the columns below read cxsUti_, cxsSoc_,
		// cxsAge_, cxsSer_, cxsFon_, cxsLoc_ and cxsBat_ attributes by name.
		super(ds, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		ListGridField cxsUti_image = new CXImageListField(listDS, "cxsUti_image");
		ListGridField cxsUti_civilite = new CXTextListField(listDS, "cxsUti_civilite", 50);
		ListGridField cxsUti_nom = new CXTextListField(listDS, "cxsUti_nom");
		ListGridField cxsUti_prenom = new CXTextListField(listDS, "cxsUti_prenom");
		// These organisation and location columns pass two boolean flags, and the first flag
		// varies between them.
		ListGridField cxsSoc_nom = new CXTextListField(listDS, "cxsSoc_nom", true, false);
		ListGridField cxsAge_nom = new CXTextListField(listDS, "cxsAge_nom", false, false);
		ListGridField cxsSer_hierarchyTitle = new CXTextListField(listDS, "cxsSer_hierarchyTitle", true, false);
		ListGridField cxsSer_nom = new CXTextListField(listDS, "cxsSer_nom", false, false);
		ListGridField cxsFon_nom = new CXTextListField(listDS, "cxsFon_nom", true, false);
		ListGridField cxsUti_emailPro = new CXTextListField(listDS, "cxsUti_emailPro");
		ListGridField cxsUti_telPro = new CXTextListField(listDS, "cxsUti_telPro");
		ListGridField cxsUti_faxPro = new CXTextListField(listDS, "cxsUti_faxPro", false);
		ListGridField cxsUti_portablePro = new CXTextListField(listDS, "cxsUti_portablePro", false);
		ListGridField cxsUti_matricule = new CXTextListField(listDS, "cxsUti_matricule");
		ListGridField cxsLoc_codeGeo = new CXTextListField(listDS, "cxsLoc_codeGeo", false, false);
		ListGridField cxsLoc_numero = new CXTextListField(listDS, "cxsLoc_numero", true, false);
		ListGridField cxsLoc_etage = new CXTextListField(listDS, "cxsLoc_etage", true, false);
		ListGridField cxsBat_nom = new CXTextListField(listDS, "cxsBat_nom", true, false);
		// The variable is named for the superior, but the column reads cxsUti_parent together with
		// cxsUti_parentTitle.
		ListGridField cxsUti_superieur = new CXTextListField(listDS, "cxsUti_parent", "cxsUti_parentTitle", false);
	
		// The grid shows the columns in the order of this array, which differs from the order in
		// which they are declared above.
		return new ListGridField[] { 
				cxsUti_image, cxsUti_civilite, cxsUti_nom, cxsUti_prenom,
				cxsSoc_nom, cxsAge_nom, 
				cxsSer_hierarchyTitle, cxsSer_nom, cxsFon_nom, 
				cxsUti_emailPro, cxsUti_telPro, cxsUti_faxPro, 
				cxsUti_portablePro, cxsUti_matricule,
				cxsLoc_codeGeo,cxsLoc_numero, cxsLoc_etage, cxsBat_nom, 
				cxsUti_superieur};
	}

	@Override
	protected boolean haveImport() {
		return true;
	}

	@Override
	protected void doInitListe() {
		// SmartGWT only calls doCreateExpansionComponent when record expansion is on.
		laListe.setCanExpandRecords(true);
	}

	@Override
	protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
		// A fresh tab set is built for each expanded record, with its height fixed at 350 pixels.
		TabSet infoTabSet = DetailViewCxsUtilisateur.getLinkedObjectsTab(theRecord);
		infoTabSet.setHeight(350);
		return infoTabSet;
	}

	@Override
	protected CXContextMenu doCreateContextMenu(final boolean prepareToAdd) {
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		// The lookup by the cxsUtilisateur key is guarded, so without a registered extension the
		// superclass menu is returned unchanged.
		if (ExtensionViewFactory.exists("cxsUtilisateur")){
			// The extension's return value replaces the menu, so it has to return a menu, either
			// the one it received or a new one.
			contextMenu = ExtensionViewFactory.get("cxsUtilisateur").extendListContextMenu(laListe, contextMenu);
		}
		
		return contextMenu;
	}
}
