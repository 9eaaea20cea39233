/*
 * Design-time widget for a URL button that shows its title as a bracketed label. It extends the
 * inherited context menu with a properties entry. The properties window writes the edited map back
 * into the model, and the widget then refreshes its width and label.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.List;
import java.util.Map;

public class CScrURLButtonView extends CScrBaseComponentView {
	private List<MenuItem> menuItems;
	private MenuItem propertiesItem;

	@Deprecated
	public CScrURLButtonView(CScrURLButtonInfo info) {
		super(info);
		// The whole prefix and title are passed to getString, and the closing bracket is appended
		// afterwards.
		setContents(CxfTraductClient.getString("URLButton: [" + getURLButtonInfo().getTitle()) + "]");
		setBackgroundColor("#eae");
	}
	
	@Override
	public List<MenuItem> getContextMenuOptions() {
		if(menuItems == null) {
			// Built once: the parent's list is reused, the properties item is appended to it, and
			// the result is cached.
			menuItems = super.getContextMenuOptions();
			propertiesItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.urlButtonProperties"));
			propertiesItem.addClickHandler(this);
			menuItems.add(propertiesItem);
		}
		return menuItems;
	}
	
	@Override
	public void onClick(MenuItemClickEvent event) {
		if(event.getSource() == propertiesItem) {
			showProperties();
		} else {
			// Any other item is handled by the parent.
			super.onClick(event);
		}
	}
	
	private void showProperties() {
		new WinPropertiesURLButton(CxfTraductClient.getString("cxsCustomScreen.urlButtonProperties"), getURLButtonInfo().getProperties(), new IMapCallback() {

			@Override
			public void execute(Map<String, Object> values) {
				getURLButtonInfo().setProperties(values);
				updateContent();
			}
		});
	}
	
	@Override
	protected void updateContent() {
		setWidth(getURLButtonInfo().getWidth());
		setContents(CxfTraductClient.getString("URLButton: [" + getURLButtonInfo().getTitle()) + "]");
	}
	
	private CScrURLButtonInfo getURLButtonInfo() {
		return (CScrURLButtonInfo) getComponentInfo();
	}
}
