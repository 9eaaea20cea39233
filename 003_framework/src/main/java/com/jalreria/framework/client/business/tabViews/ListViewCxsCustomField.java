/*
 * Builds the grid of custom field definitions, where each row carries application-side values (the
 * ...APP attributes) and database-side values (the ...DB attributes), and shows a status icon from
 * comparing them. When the init handler is a child adapter that is not in view mode, rows can be
 * dragged to reorder them, with the order column renumbered after the drop, and a rollback button
 * copies the database values back over the selected row's application values. doInitListe,
 * getListeColumns and doInitToolbarButtonsAfter all work on the inherited laListe grid, the listDS
 * data source and initHandler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCustomFieldDS;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.RepeatingCommand;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.DragTrackerMode;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordDropEvent;
import com.smartgwt.client.widgets.grid.events.RecordDropHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Liste CxsCustomField
 * 
 */
public class ListViewCxsCustomField extends CxfListViewObject {

 /**
  * Lets callers create this view through IListViewFactory from only an init handler.
  */
 public static class Factory implements IListViewFactory {
	 public CxfListViewObject getListView(IListViewInit initHandler) {return new ListViewCxsCustomField(initHandler);}
 }
 
  /**
   * Uses the shared CxsCustomFieldDS instance as the data source.
   */
  public ListViewCxsCustomField(IListViewInit initHandler) {this(CxsCustomFieldDS.getInstance(),initHandler);}
  /**
   * Accepts any data source, but rollback can reset an existing row only when listDS is a
   * CxfClientDataSourceInfo.
   */
  public ListViewCxsCustomField(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
    super(ds, initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	protected void doInitListe() {
		
		// Editing features are turned on only for a child adapter outside view mode; any other
		// init handler leaves the grid with its default behaviour.
		if (initHandler instanceof IListViewInitChildAdapter && ((IListViewInitChildAdapter) initHandler).isModeView() == false) {

			// Drag-select is turned off so that a mouse drag moves rows instead of selecting a
			// range of them.
			laListe.setCanDragSelect(false);
			laListe.setCanReorderRecords(true);
			laListe.setDragTrackerMode(DragTrackerMode.TITLE);
			
			// Sorting on the order field keeps the displayed order the same as the numbers the
			// renumbering writes.
			laListe.setSortField("cxsCuf_fieldOrder");
			
			laListe.addRecordDropHandler(new RecordDropHandler() {
				@Override
				public void onRecordDrop(final RecordDropEvent event) {
					
					// attendre la fin du glisser puis renuméroter l'ordre des champs
					Scheduler.get().scheduleEntry(new RepeatingCommand() {
						
						@Override
						public boolean execute() {
							// A RepeatingCommand that returns true is run again at the next event
							// loop entry, so this polls until the left button is released.
							if (event.isLeftButtonDown()) {
								return true;
							} else {
								
								// The 10 ms delayed command returns false, so it runs once, after
								// the grid has placed the dropped rows.
								Scheduler.get().scheduleFixedDelay(new RepeatingCommand() {
									
									@Override
									public boolean execute() {
										// Numbers start at 1 and follow the current grid order: if
										// the third of three rows is dragged to the top, the rows
										// get 1, 2 and 3 in their new positions. Every row is sent
										// through updateData, even a row whose number did not
										// change.
										int i = 1;
										for (ListGridRecord record : laListe.getRecords()) {
											
											record.setAttribute("cxsCuf_fieldOrder", i++);
											laListe.updateData(record);
										}
										
										return false;
									}
								}, 10);
							}
							
							// Stops the polling once the renumbering has been scheduled.
							return false;
						}
					});
				}
			});
		}
	}

	public ListGridField[] getListeColumns() {

		// This status column is not bound to listDS and cannot be edited or sorted.
		CXTextListField falgField = new CXTextListField("colorIcon", " ");
		falgField.setWidth(25);
		falgField.setCanEdit(false);
		falgField.cxSetNotSort();
		// icône d'état : ajouté, supprimé, modifié ou à jour
		falgField.setCellFormatter(new CellFormatter() {
			@Override public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// The checks run in order and the first match wins. A row with no DB name is new,
				// and a deletion mark comes next. Otherwise the name, data type, length and trace
				// flag are compared, and the first difference gives the edit icon. For example, if
				// the type APP value is "2" and the type DB value is "3", the row shows the edit
				// icon.
				if (record.getAttribute("cxsCuf_nameDB") == null) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/add.png");
				} else if ("true".equals(record.getAttributeAsString("cxsCuf_markAsDeleted"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/remove.png");
				} else if (!record.getAttributeAsString("cxsCuf_nameAPP").equals(record.getAttributeAsString("cxsCuf_nameDB"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else if (!record.getAttributeAsString("cxsCuf_dataTypeAPP").equals(record.getAttributeAsString("cxsCuf_dataTypeDB"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else if (!record.getAttributeAsString("cxsCuf_dataLengthAPP").equals(record.getAttributeAsString("cxsCuf_dataLengthDB"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else if ((record.getAttributeAsString("cxsCuf_traceItAPP") != null) && (!record.getAttributeAsString("cxsCuf_traceItAPP").equals(record.getAttributeAsString("cxsCuf_traceItDB")))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else if ((record.getAttributeAsString("cxsCuf_traceItDB") != null) && (!record.getAttributeAsString("cxsCuf_traceItDB").equals(record.getAttributeAsString("cxsCuf_traceItAPP")))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				} else {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/ok.png");
				}
			} 
		});


    return new ListGridField[] {
    		falgField,
    		new CXIntegerListField(listDS, "cxsCuf_fieldOrder",25, true, false).cxSetTitle(" ").cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_nameAPP").cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_nameDB", false).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_dataTypeAPP", 100).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_dataTypeDB",100, false).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_dataLengthAPP", 75).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_dataLengthDB",75 ,false).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_decimals", 75).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_formula").cxSetNotSort(),

    		new CXTextListField(listDS, "cxsCuf_visualComponent", 100, true, false) {
    			{
    				// Shows the translation of "composant." plus the stored value, so a value of
    				// "text" is looked up under the key "composant.text".
    				setCellFormatter(new CellFormatter() {
    					@Override
    					public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
    						return CxfTraductClient.getString("composant." + value);
    					}
    				});
    			}
    		}.cxSetNotSort(),
    		
    		new CXCheckboxListField(listDS, "cxsCuf_unique").cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_uppercase").cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_required").cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_requiredCondition", false).cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_traceItAPP").cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_traceItDB", false).cxSetNotSort(),
    		
    		new CXCheckboxListField(listDS, "cxsCuf_editableInSaisie", false).cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_viewInSaisie", false).cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_viewInSearch", false).cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_viewInUpdateLOT", false).cxSetNotSort(),
    		new CXTextListField(listDS, "cxsCuf_summaryFunction", false).cxSetNotSort(),
    		new CXCheckboxListField(listDS, "cxsCuf_markAsDeleted", false).cxSetNotSort(),
    		
    };
  }

  @Override
  protected void doInitToolbarButtonsAfter() {
		// In view mode no rollback button is added; any other init handler gets one.
		if (initHandler instanceof IListViewInitChildAdapter && ((IListViewInitChildAdapter) initHandler).isModeView()) {
			return;
		}

		ToolStripButton rollbackButton = new ToolStripButton();
		rollbackButton.setTitle(CxfTraductClient.getString("button.rollback"));
		rollbackButton.setShowDisabledIcon(false);
		rollbackButton.addClickHandler(new ClickHandler() {
		  @Override
		  public void onClick(ClickEvent event) {
		    Record curentRecord = laListe.getSelectedRecord();
		    if (curentRecord == null) {
		      return;
		    }
	    	
		    // A row with no DB name has no database state to return to, so rollback removes it
		    // from the grid data.
		    if (curentRecord.getAttribute("cxsCuf_nameDB") == null) {
		    	laListe.removeData(curentRecord);
		    } else if (listDS instanceof CxfClientDataSourceInfo) {
		    	// The row is reset only if the data source still holds a record with the same DB
		    	// name; otherwise the click does nothing.
		    	Record dsRecord = ((CxfClientDataSourceInfo) listDS).findRecord("cxsCuf_nameDB", curentRecord.getAttributeAsString("cxsCuf_nameDB"));
		    	if (dsRecord != null) {
				    // Each APP value takes its DB value and the deletion mark is cleared. A null
				    // DB trace flag stays null instead of becoming false. For example, an APP name
				    // of "price2" with a DB name of "price" becomes "price", and the icon turns to
				    // ok if nothing else differs.
				    curentRecord.setAttribute("cxsCuf_nameAPP", curentRecord.getAttribute("cxsCuf_nameDB"));
				    curentRecord.setAttribute("cxsCuf_dataTypeAPP", curentRecord.getAttributeAsInt("cxsCuf_dataTypeDB"));
				    curentRecord.setAttribute("cxsCuf_dataLengthAPP", curentRecord.getAttributeAsInt("cxsCuf_dataLengthDB"));
				    curentRecord.setAttribute("cxsCuf_traceItAPP", curentRecord.getAttribute("cxsCuf_traceItDB") == null ? null : curentRecord.getAttributeAsBoolean("cxsCuf_traceItDB"));
				    curentRecord.setAttribute("cxsCuf_markAsDeleted", false);
				    // Once the client data source holds the reset values, invalidateCache makes the
				    // grid fetch again so the status icon is recomputed from them.
				    laListe.updateData(curentRecord, new DSCallback() {
				    	@Override
				    	public void execute(DSResponse dsResponse, Object data, DSRequest dsRequest) {
				    		laListe.invalidateCache();
				    	}
				    });
		    	}
		    }
		  }
		});
		
		// Adds the button to mainToolbar.
		mainToolbar.addButton(rollbackButton);

  }  
}
