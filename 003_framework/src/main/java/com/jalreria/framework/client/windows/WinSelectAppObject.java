/*
 * Lets the user pick an application object from a filterable grid backed by CxfObjectNamesDS and
 * passes the chosen object's "objectName" to a string callback. Selection comes from the header's
 * select button, through the inherited onClick, or from a double-click on the grid. Both paths end
 * in doSelect, which calls the callback and then the base doSelect to close the window.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxfObjectNamesDS;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * Select an application object
 * Return it's name
 */
public class WinSelectAppObject extends WinSelect implements ClickHandler {

	/**
	 * Data grid
	 */
	protected CXListGrid objectsList;
	
	/**
	 * Our callback
	 */
	private final IStringCallback callback;

	/**
	 * Constructor
	 */
	public WinSelectAppObject(final IStringCallback p_callback) {
		// No source object; the window is a fixed 480 by 350.
		super(null, 480, 350);
		this.callback = p_callback;
		//
		// Main layout
		//
		VLayout mainLayout = new VLayout();
		mainLayout.setPadding(10);
		mainLayout.setMembersMargin(10);
		addItem(mainLayout);
		//
		// List
		//
		objectsList = new CXListGrid();
		objectsList.setDataSource(new CxfObjectNamesDS());
		// Rows load when the grid is drawn, and the filter row refetches as the user types.
		objectsList.setAutoFetchData(true);
		objectsList.setShowFilterEditor(true);
		objectsList.setFilterOnKeypress(true);
		objectsList.setHeight("100%");
		objectsList.setWidth("100%");
		objectsList.setFields(new ListGridField[] {
						new ListGridField("objectLabel", CxfTraductClient.getString("all.titre")),
						new ListGridField("objectName", CxfTraductClient.getString("all.objectName"))
		});
		// A double-click calls doSelect directly and skips onClick's canSelect check, which is why
		// doSelect checks again.
		objectsList.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				doSelect();
			}
		});
		mainLayout.addMember(objectsList);
	}
	
	
	
	/**
	 * Can select only when a record is selected
	 */
	@Override
	protected boolean canSelect() {
		if (objectsList.getSelectedRecord() != null) return true;
		return false;
	}
	
	/**
	 * Go select
	 */
	@Override
	protected void doSelect() {
		// Without this, a double-click with no selected record would fail on the getAttribute call
		// below.
		if (!canSelect()) return;
		String objectName = objectsList.getSelectedRecord().getAttribute("objectName");
		//
		// Call back
		//
		if (callback != null) {
			// Receives the record's "objectName" value, not the displayed "objectLabel".
			callback.execute(objectName);
		}
		// The base doSelect destroys the window, so this runs only after the callback has been
		// called.
		super.doSelect();
	}

}
