/*
 * Shows a modal date chooser without a header at the last mouse event position. Picking a date
 * sends it to the optional callback and hides the window. The window is hidden rather than
 * destroyed, so one instance can be reused through repeated showDialog calls.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.DateChooser;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.events.DataChangedEvent;
import com.smartgwt.client.widgets.events.DataChangedHandler;

import java.util.Date;

public class WinSelectDate extends CxfWindow implements CloseClickHandler, DataChangedHandler {
	
	private DateChooser dateChooser;
	
	private IGenericCallback<Date> changedCallback;
	
	public WinSelectDate(boolean showTimeValue, IGenericCallback<Date> changedCallback){
		super();
		
		this.changedCallback = changedCallback;
		
		this.setWidth(150);
		this.setHeight(100);
		this.setTitle("Choose date");
		this.setAutoSize(true);
		this.setShowHeader(false);
		this.setShowEdges(false);
		
		this.setIsModal(true);
		// Clicking close only hides the window, so the same instance stays available for later
		// showDialog calls.
		this.addCloseClickHandler(this);
		this.setDismissOnEscape(true);
		this.setDismissOnOutsideClick(true);
		
		dateChooser = new DateChooser();
		dateChooser.setWidth100();
		dateChooser.setShowTimeItem(showTimeValue);
		// Each data change in the chooser counts as a choice: the callback runs and the window
		// hides.
		dateChooser.addDataChangedHandler(this);

		this.addItem(dateChooser);
	};
	
	@Override
	public void onCloseClick(CloseClickEvent event) {
		this.hide();
	}

	@Override
	public void onDataChanged(DataChangedEvent event) {
		if(this.changedCallback != null){
			this.changedCallback.execute(dateChooser.getData());
		}
		
		this.hide();
	}

	public void showDialog(Date initialDate) {
		
		// A null date keeps whatever the chooser held from the last use.
		if(initialDate != null){
			this.dateChooser.setData(initialDate);
		}
		
		this.show();

		// Moved after show, to the coordinates of the event that opened the dialog, so the popup
		// appears where the user clicked.
		int left = EventHandler.getX();
		int top = EventHandler.getY();
		this.moveTo(left, top);
	}
	
}
