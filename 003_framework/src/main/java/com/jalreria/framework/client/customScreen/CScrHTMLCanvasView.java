/*
 * Shows an HTML canvas in the screen designer as a labelled, tinted placeholder whose size comes
 * from its CScrHTMLCanvasInfo. Its context menu adds a properties item to the inherited options.
 * Clicking that item opens WinPropertiesHTMLCanvas with the info's current properties, and the
 * callback writes the edited map back and resizes the view.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.List;
import java.util.Map;

public class CScrHTMLCanvasView extends CScrBaseComponentView {
	
	private List<MenuItem> menuItems;
	private MenuItem propertiesItem;

	@Deprecated
	CScrHTMLCanvasView(CScrHTMLCanvasInfo htmlCanvasInfo) {
		super(htmlCanvasInfo);
		
		setContents(CxfTraductClient.getString("CANVAS"));
		setBackgroundColor("#eae");
	}
	
	@Override
	public List<MenuItem> getContextMenuOptions() {
		// Built on first request and cached, so the properties item is appended and given a click
		// handler only once.
		if(menuItems==null) {
			menuItems = super.getContextMenuOptions();
			propertiesItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.htmlCanvasProperties"));
			propertiesItem.addClickHandler(this);
			menuItems.add(propertiesItem);
		}
		return menuItems;
	}
	
	@Override
	public void onClick(MenuItemClickEvent event) {
	
		// The item is matched by identity with the stored one, and every other item falls through
		// to the base handler.
		if(event.getSource()==propertiesItem) {
			showProperties(); 
		} else {
			super.onClick(event);
		}
	}
	
	private void showProperties() {
		new WinPropertiesHTMLCanvas(CxfTraductClient.getString("cxsCustomScreen.htmlCanvasProperties"), getHTMLCanvasInfo().getProperties(),new IMapCallback() {
			
			@Override
			public void execute(Map<String, Object> value) {
				getHTMLCanvasInfo().setProperties(value);
				updateContent();
			}
		});
	}

	@Override
	protected void updateContent() {
		setWidth(getHTMLCanvasInfo().getWidth());
		setHeight(getHTMLCanvasInfo().getHeight());
		
	}
	
	private CScrHTMLCanvasInfo getHTMLCanvasInfo() {
		return (CScrHTMLCanvasInfo)getComponentInfo();
	}
}
