/*
 * Shows the records of a field data source in a multi-select grid with a footer whose button
 * deletes the selected rows. Selection confirms once the data source holds any record, whatever is
 * selected. The callback receives no value, so the remaining fields exist only in the data source
 * passed in. Deletions act directly on that shared data source.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class WinSelectFields extends WinSelect implements ClickHandler {
	private final IVoidCallback callback;
	
	private final CxfSelectFieldsDS fieldsDS;
	
	public WinSelectFields(CxfSelectFieldsDS fieldsDS, IVoidCallback callback) {
		super(null, 480, 350);
		
		this.fieldsDS = fieldsDS;
		
		this.callback = callback;
		

		this.setPadding(10);
		
		final CXListGrid fieldsList = new CXListGrid();
		fieldsList.setDataSource(fieldsDS);
		fieldsList.setAutoFetchData(true);
		// SIMPLE selection toggles each clicked row, and drag-select picks a range, so several
		// rows can be deleted at once.
		fieldsList.setSelectionType(SelectionStyle.SIMPLE);
		fieldsList.setCanDragSelect(true);
		
		fieldsList.setFields(new ListGridField("title", CxfTraductClient.getString("all.fieldName")));
		
		CXListFooter listControls = new CXListFooter();

		// Suppr
		ToolStripButton deleteButton = new ToolStripButton();
		deleteButton.setIcon("icons/16/remove.png");
		deleteButton.setTooltip(CxfTraductClient.getString("button.delete"));
		deleteButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// Deletion goes through the grid to the shared data source, which changes the
				// count that canSelect reads.
				fieldsList.removeSelectedData();
			}
		});
		
		listControls.setMembers(new Canvas[] { new CXHLayoutSpacer(), deleteButton });
		
		// The footer replaces any default components below the body, so the grid shows only the
		// header, the body and the delete bar.
		fieldsList.setGridComponents(new Object[] {
			ListGridComponent.HEADER, 
			ListGridComponent.BODY, 
			listControls
		});
		
		this.addItem(fieldsList);
	}
	
	@Override
	protected boolean canSelect() {
		// This counts all remaining records in the data source, not selected rows; an emptied list
		// cannot be confirmed.
		if(this.fieldsDS.getNumberOfRecords() > 0){
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void doSelect() {
		if(this.callback != null){
			this.callback.execute();
		}
		
		super.doSelect();
	}
}
