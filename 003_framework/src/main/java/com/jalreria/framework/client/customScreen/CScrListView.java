/*
 * Shows a list in the screen designer as a bordered placeholder labelled "LIST: " plus its title,
 * handled by the LIST controller. A properties item is appended once to the inherited context
 * menu. Clicking it opens WinPropertiesList with the current map, and the callback stores the
 * edited map through CScrListInfo.setProperties, then calls updateContent.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.List;
import java.util.Map;

public class CScrListView extends CScrBaseComponentView {

	private List<MenuItem> menuItems = null;

	protected MenuItem propertiesMenuItem;
	
	@Deprecated
	CScrListView(CScrListInfo listInfo) {
		super(listInfo);

		setContents("LIST: " + listInfo.getTitle());
		setBackgroundColor("#ccf");
        setBorder("2px solid darkgray");
		
	}
	
	
	/**
	 * Copies only the title of the given info into this view's info.
	 */
	public void copyToListInfo(CScrListInfo componentInfo) {
		getComponentInfo().setTitle(componentInfo.getTitle());
	}

	@Override
	public CScrComponentControler getComponentControler() {
		return CScrComponentControler.LIST;
	}
	
	@Override
	public List<MenuItem> getContextMenuOptions() {
		if (menuItems == null) {
			menuItems = super.getContextMenuOptions();
			propertiesMenuItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.listProperties"));
			propertiesMenuItem.addClickHandler(this);
			menuItems.add(propertiesMenuItem);
		}
		return menuItems;
	}
	
	public CScrListInfo getListInfo() {
		// The cast relies on the info being the CScrListInfo given to the constructor.
		return (CScrListInfo) getComponentInfo();
	}
	
    @Override
    public void onClick(MenuItemClickEvent event) {
    	// The item is matched by identity with the stored one; other items go to the base handler.
    	if(event.getSource()==propertiesMenuItem) {
    		showProperties(); 
    	} else {
    		super.onClick(event);
    	}
    }
    

    private void showProperties() {
    	new WinPropertiesList(CxfTraductClient.getString("cxsCustomScreen.listProperties"), 0, getListInfo().getProperties(),new IMapCallback() {
			
			@Override
			public void execute(Map<String, Object> value) {
				getListInfo().setProperties(value);
				updateContent();
			}
		});
    }
}
