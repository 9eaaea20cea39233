package com.jalreria.framework.client.menus;

import com.smartgwt.client.widgets.menu.MenuItem;

/**
 * Adapteur de callback vide de menu contextuel.
 *
 */
public class CXContextMenuCallbackAdapter implements IContextMenuCallback {

	/**
	 * This adapter never disables the menu, so subclasses only need to override
	 * doContextMenuSelected.
	 */
	@Override
	public boolean isMenuDisabled() {
		return false;
	}

	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem item) {
		// nothing to do;

	}

}
