// Stand-in for the SmartGWT class MenuItemSeparator.
package com.smartgwt.client.widgets.menu;

public class MenuItemSeparator extends MenuItem {
}
