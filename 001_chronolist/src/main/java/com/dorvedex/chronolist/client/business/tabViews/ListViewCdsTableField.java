/*
 * Shows table field records in a grid that sets each field's application-side values (APP) beside
 * its database-side values (DB), with a leading icon column that summarises how the two sides
 * differ. A rollback toolbar button reverts the selected row: a row that exists only on the
 * application side is removed, and any other row gets its DB values copied back into its APP
 * attributes in the client data source. The nested Factory lets the framework build this view from
 * an init handler, and the one-argument constructor binds it to the shared CdsTableFieldDS
 * instance.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;

public class ListViewCdsTableField extends CxfListViewObject {

	/**
	 * Handed to AllViewsFactory by TabViewCdsTableField.getAllViewFactory, so the framework
	 * creates the list part of that tab view through it.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCdsTableField(initHandler);
		}
	}
	
	/**
	 * Uses the singleton data source, so every view built this way shares the same records.
	 */
	public ListViewCdsTableField(IListViewInit initHandler) {
		this(CdsTableFieldDS.getInstance(), initHandler);
	}
	
	public ListViewCdsTableField(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		super(ds, initHandler);		
		// The log message is built only when logging is on.
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		// Synthetic column: "colorIcon" is not bound to listDS, and its content comes only from
		// the formatter below, never from the stored value.
		ListGridField cxFlagField = new CXTextListField("colorIcon", " ");
		cxFlagField.setWidth(25);
		cxFlagField.setCanEdit(false);
		cxFlagField.setCellFormatter(new CellFormatter() {
			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// No DB name means the field has not yet reached the database, so the row is shown
				// as an addition.
				if (record.getAttribute("taf_nameDB") == null)
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/add.png");
				if ("true".equals(record.getAttributeAsString("taf_markAsDeleted")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/remove.png");
				if (!record.getAttributeAsString("taf_nameAPP").equals(record.getAttributeAsString("taf_nameDB")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				if (!record.getAttributeAsString("taf_dataTypeAPP").equals(record.getAttributeAsString("taf_dataTypeDB")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				if (!record.getAttributeAsString("taf_dataLengthAPP").equals(record.getAttributeAsString("taf_dataLengthDB")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				// Trace flags may be null on either side, so they are compared in both directions.
				// APP "true" with DB null is caught here, and APP null with DB "false" is caught
				// by the next check.
				if (record.getAttributeAsString("taf_traceItAPP") != null && !record.getAttributeAsString("taf_traceItAPP").equals(record.getAttributeAsString("taf_traceItDB")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				if (record.getAttributeAsString("taf_traceItDB") != null && !record.getAttributeAsString("taf_traceItDB").equals(record.getAttributeAsString("taf_traceItAPP")))
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				return CxfClientUtils.getCXIconHTML("[SKIN]actions/ok.png");
			}			
		});
		
		return new ListGridField[] { 
			cxFlagField,
			new CXTextListField(listDS, "taf_nameAPP"), 
			new CXTextListField(listDS, "taf_nameDB", false), 
			new CXTextListField(listDS, "taf_dataTypeAPP", 100), 
			new CXTextListField(listDS, "taf_dataTypeDB", 100, false), 
			new CXTextListField(listDS, "taf_dataLengthAPP", 75),
			new CXTextListField(listDS, "taf_dataLengthDB", 75, false), 
			new CXTextListField(listDS, "taf_decimals", 75), 
			new CXTextListField(listDS, "taf_formula"), 
			new CXTextListField(listDS, "taf_visualComponent", 100, true, false) {{
				// Double-brace initializer that builds the translation key from the raw value. For
				// example, "TEXT" becomes "composant.TEXT", and a null value becomes
				// "composant.null".
				setCellFormatter(new CellFormatter() {
					@Override
					public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
						return CxfTraductClient.getString("composant." + value);
					}
				});
			}}, 
			new CXCheckboxListField(listDS, "taf_unique"), 
			new CXCheckboxListField(listDS, "taf_uppercase"),
			new CXCheckboxListField(listDS, "taf_required"), 
			new CXTextListField(listDS, "taf_requiredCondition", false), 
			new CXCheckboxListField(listDS, "taf_traceItAPP"),
			new CXCheckboxListField(listDS, "taf_traceItDB", false), 
			new CXCheckboxListField(listDS, "taf_editableInSaisie", false), 
			new CXCheckboxListField(listDS, "taf_viewInSaisie", false), 
			new CXCheckboxListField(listDS, "taf_viewInSearch", false), 
			new CXCheckboxListField(listDS, "taf_viewInUpdateLOT", false), 
			new CXCheckboxListField(listDS, "taf_createLOT", false), 
			new CXTextListField(listDS, "taf_summaryFunction", false),
			new CXCheckboxListField(listDS, "taf_markAsDeleted", false) 
		};		
	}

	@Override
	protected void doInitToolbarButtonsAfter() {
		// In view-only child mode the rollback button is not added.
		if (initHandler instanceof IListViewInitChildAdapter && ((IListViewInitChildAdapter) initHandler).isModeView())
			return;
		
		ToolStripButton rollbackButton = new ToolStripButton();
		rollbackButton.setTitle(CxfTraductClient.getString("button.rollback"));	
		rollbackButton.setShowDisabledIcon(false);
		rollbackButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Acts only on the single selected record, and does nothing when no row is
				// selected.
				Record curentRecord = laListe.getSelectedRecord();
				if (curentRecord == null) {
					return;
				}
				
				// A row without a DB name exists only on the application side, so rolling it back
				// deletes it from the grid.
				if (curentRecord.getAttribute("taf_nameDB") == null) {
					laListe.removeData(curentRecord);
				} else if (listDS instanceof CxfClientDataSourceInfo) {				
					Record dsRecord = ((CxfClientDataSourceInfo) listDS).findRecord("taf_nameDB", curentRecord.getAttributeAsString("taf_nameDB"));
					if (dsRecord != null) {
						dsRecord.setAttribute("taf_nameAPP", curentRecord.getAttribute("taf_nameDB"));
						dsRecord.setAttribute("taf_dataTypeAPP", curentRecord.getAttributeAsInt("taf_dataTypeDB"));
						dsRecord.setAttribute("taf_dataLengthAPP", curentRecord.getAttributeAsInt("taf_dataLengthDB"));
						// A null DB trace flag stays null instead of becoming false, so the
						// null-aware trace checks in the icon formatter see both sides as equal.
						dsRecord.setAttribute("taf_traceItAPP", curentRecord.getAttribute("taf_traceItDB") == null ? null : curentRecord.getAttributeAsBoolean("taf_traceItDB"));
						dsRecord.setAttribute("taf_markAsDeleted", false);
						// Forces the grid to redraw from the edited data source record, which
						// recomputes the icon, normally to ok.
						laListe.invalidateCache();
					}
				}
			}
		});
		mainToolbar.addButton(rollbackButton);
	}
	
}
