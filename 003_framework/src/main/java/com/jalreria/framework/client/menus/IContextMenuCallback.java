/*
 * Lets a context menu ask whether it is disabled and report a selected entry.
 */
package com.jalreria.framework.client.menus;

import com.smartgwt.client.widgets.menu.MenuItem;

public interface IContextMenuCallback {

	boolean isMenuDisabled();

	void doContextMenuSelected(String menu, String param, MenuItem menuItem);

}
