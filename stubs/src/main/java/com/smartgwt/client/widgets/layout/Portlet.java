// Stand-in for the SmartGWT class Portlet.
package com.smartgwt.client.widgets.layout;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;

public class Portlet extends Window {
    public PortalLayout getPortalLayout() {
        Canvas parent = getParentCanvas();
        while (parent != null && !(parent instanceof PortalLayout)) {
            parent = parent.getParentCanvas();
        }
        return (PortalLayout) parent;
    }

    /**
     * This stub only returns what is stored under "portalPosition", and addPortlet here stores
     * nothing there; SmartGWT's Portlet reports its current place in the layout.
     */
    public PortalPosition getPortalPosition() {
        return (PortalPosition) get("portalPosition");
    }

    public void setAnimateMinimize(boolean value) {
        set("animateMinimize", value);
    }

    public void setDestroyOnClose(boolean value) {
        set("destroyOnClose", value);
    }

    public void setDragOpacity(int value) {
        set("dragOpacity", value);
    }

    public void setHeaderIcon(String value) {
        set("headerIcon", value);
    }

    public void setRowHeight(int value) {
        set("rowHeight", value);
    }

    public void setShowCloseConfirmationMessage(boolean value) {
        set("showCloseConfirmationMessage", value);
    }
}
