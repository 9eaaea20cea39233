/*
 * Shows records from CxsLocalDS, or from a data source passed to the second constructor, in a grid
 * with an image column and many text, number and address columns. The grid carries a summary row
 * and group summaries that total the "cxsLoc_surface" column. The summary row is fetched from the
 * same data source with a "sum(surface)" aggregate plus the list's open parameters. The class also
 * reports true from haveImport.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.types.SummaryFunctionType;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsLocal extends CxfListViewObject {
	public ListViewCxsLocal(IListViewInit initHandler) {
		// Delegates to the two-argument constructor, so creation is logged on one path only.
		this(CxsLocalDS.getInstance(), initHandler);
	}
	public ListViewCxsLocal(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		super(ds, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsLocal(initHandler);
		}
	}

	/**
	 * The image column comes ready-made from CxsLocalDS; the trailing boolean flags differ column
	 * by column, and "cxsCou_id" also takes CxsCountryDS as its second source.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
				CxsLocalDS.getImageListField(),
			new CXTextListField(listDS, "cxsLoc_numero"),
			new CXTextListField(listDS, "cxsLoc_codeGeo"),
			new CXTextListField(listDS, "cxsLoc_etage"),
			new CXTextListField(listDS, "cxsBat_nom", true, false),
			new CXTextListField(listDS, "cxsSit_nom", true, false),
			new CXTextListField(listDS, "cxsLot_nom", true, false),
			new CXTextListField(listDS, "cxsLoc_description", false, true),
			new CXTextListField(listDS, "cxsSer_nom", false, false),
			new CXTextListField(listDS, "cxsAdr_adr1", false),
			new CXTextListField(listDS, "cxsAdr_adr2", false),
			new CXTextListField(listDS, "cxsAdr_cp", false),
			new CXTextListField(listDS, "cxsAdr_ville", false),
			new CXTextListField(listDS, "cxsCou_id", CxsCountryDS.getInstance(), false),
			new CXDoubleListField(listDS, "cxsLoc_longueur", false),
			new CXDoubleListField(listDS, "cxsLoc_largeur", false),
			new CXDoubleListField(listDS, "cxsLoc_surface"),
			new CXIntegerListField(listDS, "cxsLoc_maxPeople", false),
		};
	}

	protected void doInitListe() {
		// summary row with the total surface, fetched with the list's open parameters
		laListe.setSummaryRowDataSource(listDS);
		// The summary row asks the server for the aggregate "sum(surface)" rather than adding up
		// the rows held in the client.
		CxfDSRequest requestSummaryRow = new CxfDSRequest().addGetAgregate("sum(surface)");
		// Copies the list's open parameters into the summary request, so the total is computed
		// over the same record set as the list; both null checks are needed, since either level
		// may be missing.
		if (getListOpenParameters() != null && getListOpenParameters().getAllParams() != null) requestSummaryRow.addAll(getListOpenParameters().getAllParams());
		laListe.setSummaryRowFetchRequestProperties(requestSummaryRow);
		laListe.setShowGridSummary(true);
		laListe.setShowGroupSummary(true);
		laListe.setShowGroupSummaryInHeader(true);
		// getField returns null when the grid has no "cxsLoc_surface" column, and then per-group
		// summing is simply not set up.
		ListGridField fieldSurface = laListe.getField("cxsLoc_surface");
		if (fieldSurface != null) {
			fieldSurface.setShowGroupSummary(true);
			fieldSurface.setSummaryFunction(SummaryFunctionType.SUM);
		}
	}
	/**
	 * Tells the base class that this list supports import.
	 */
	protected boolean haveImport() {
		return true;
	}
}
