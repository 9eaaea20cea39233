/*
 * A window header control that passes its icon and click handler to HeaderControl and sizes itself
 * from a shared constant.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfLookConstants;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.events.ClickHandler;

public class CxfHeaderControl extends HeaderControl {

    public CxfHeaderControl(HeaderIcon icon, ClickHandler clickHandler) {
        super(icon, clickHandler);
        // Width and height both use WINDOW_HEADER_ICON, so the control is always square.
        this.setWidth(CxfLookConstants.WINDOW_HEADER_ICON);
        this.setHeight(CxfLookConstants.WINDOW_HEADER_ICON);
    }

}
