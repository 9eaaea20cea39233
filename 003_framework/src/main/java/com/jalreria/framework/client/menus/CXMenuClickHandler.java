/*
 * Turns a main menu item click into a CXMainAction built from the item's menuAction and menuParam
 * attributes and its title, and publishes it on the event bus as "doMainAction".
 */
package com.jalreria.framework.client.menus;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

/**
 * Gere le click des menu principaux.
 * 
 *
 */
public class CXMenuClickHandler implements ClickHandler {

	@Override
	public void onClick(MenuItemClickEvent event) {
		final String menuAction = event.getItem().getAttributeAsString("menuAction");
		final String menuParam = event.getItem().getAttributeAsString("menuParam");
		// menuParam is parsed as a single default param, so a null value leaves the action's
		// parameter map empty of entries.
		CXMainAction mainAction = new CXMainAction(menuAction, event.getItem().getTitle(), menuParam);
		CxfEventBus.publish("doMainAction", mainAction);
	}

}
