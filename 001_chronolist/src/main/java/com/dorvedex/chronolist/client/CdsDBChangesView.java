/*
 * Shows the database change records as an expandable list: a fixed-size grid bound to the shared
 * CdsDBChangesDS instance, with two columns. The nested Factory lets the framework build this view
 * from the cdsDBChanges key registered in AppClientInit.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.types.ExpansionMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.client.business.CdsDBChangesDS;

public class CdsDBChangesView extends VLayout {
	/**
	 * The class name doubles as the factory's description.
	 */
	private static final String	DESCRIPTION = CdsDBChangesView.class.getName();

	public CdsDBChangesView(IViewInitialisation viewParams, IViewAction viewAction) {
		setStyleName("cx-body");	// Fond des liste de chrono

		CdsDBChangesDS	changesDS = CdsDBChangesDS.getInstance();

		// Liste
		ListGrid	laListe = new ListGrid() {
			@Override
			protected Canvas getExpansionComponent(ListGridRecord record) {
				// The default expansion canvas is kept and only given a margin of 5.
				Canvas	canvas = super.getExpansionComponent(record);
				canvas.setMargin(5);
				return canvas;
			}
		};
		laListe.setWidth(600);
		laListe.setHeight(500);
		laListe.setCanExpandRecords(true);
		// Each expanded record shows a nested detail canvas, which getExpansionComponent above
		// adjusts.
		laListe.setExpansionMode(ExpansionMode.DETAILS);
		laListe.setFields(new ListGridField[] {
				new CXTextListField(changesDS, "dbc_createdDate", 100),
				new CXTextListField(changesDS, "dbc_createdBy")				
		});
		laListe.setDataSource(changesDS);
		// With auto fetch on, the grid requests its rows from the data source itself; the
		// constructor starts no fetch.
		laListe.setAutoFetchData(true);
		addMember(laListe);
	}

	static public class Factory implements IViewFactory {
		/**
		 * Holds the ID of the most recently created view: getID returns null until create has run
		 * once, and each create call overwrites it.
		 */
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CdsDBChangesView	view = new CdsDBChangesView(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return CdsDBChangesView.DESCRIPTION;
		}
	}

}
