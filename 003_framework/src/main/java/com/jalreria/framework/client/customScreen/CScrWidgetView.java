package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

/**
 * A view to design widgets.
 *
 */
public class CScrWidgetView extends CScrBaseComponentView {
	
	/**
	 * Create a view for the given widget.
	 * @param widgetInfo Information about the widget
	 */
	@Deprecated
	CScrWidgetView(CScrWidgetInfo widgetInfo) {
		// Deprecated constructor; the view shows the widget title as its text on a fixed
		// background colour.
		super(widgetInfo);
		setContents(widgetInfo.getTitle());
		setBackgroundColor("#eea");
	}

	@Override
	public void onClick(MenuItemClickEvent event) {
		// Only the delete menu item is handled; clicks on any other menu item are ignored.
		if (event.getSource() == deleteMenuItem) {
			getFormView().cxDeleteWidget(this);
		}
	}
	
	/**
	 * Return the form that contains this widget
	 * @return The form view
	 */
	private CScrFormView getFormView() {
		// Walks up the parent chain until the first CScrFormView; a widget placed outside any form
		// makes this throw.
		Canvas result = this;
		while(result != null && ! (result instanceof CScrFormView)) {
			result = result.getParentCanvas();
		}
		if (result == null) {
			throw new NullPointerException();
		}
		return (CScrFormView)result;
	}
	
	protected CScrWidgetInfo getWidgetInfo() {
		return (CScrWidgetInfo)getComponentInfo();
	}
	
	/**
	 * Set the information about this widget in the given object.
	 * @param widgetInfo Widget information object 
	 */
	void copyToWidgetInfo(CScrWidgetInfo widgetInfo) {
		
		// Copy all properties managed by this object
		widgetInfo.setTitle(getWidgetInfo().getTitle());
		widgetInfo.setName(getWidgetInfo().getName());
	}

}
