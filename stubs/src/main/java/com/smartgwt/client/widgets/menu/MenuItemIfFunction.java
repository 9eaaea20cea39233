// Stand-in for the SmartGWT class MenuItemIfFunction.
package com.smartgwt.client.widgets.menu;

import com.smartgwt.client.widgets.Canvas;

public interface MenuItemIfFunction {
    boolean execute(Canvas target, Menu menu, MenuItem item);
}
