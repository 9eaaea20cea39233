// Stand-in for the SmartGWT class Window.
package com.smartgwt.client.widgets;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.events.MinimizeClickEvent;
import com.smartgwt.client.widgets.events.MinimizeClickHandler;
import com.smartgwt.client.widgets.layout.Layout;

public class Window extends Layout {
    /**
     * Makes the item a member of this layout itself; SmartGWT Window places items in its body
     * under the header.
     */
    public void addItem(Widget item) {
        addMember(item);
    }

    /**
     * Empty here, so the window does not move; SmartGWT centers it in the page.
     */
    public void centerInPage() {
        // nothing is drawn
    }


    public void setHeaderControls(Object... controls) {
        set("headerControls", controls);
    }

    public HandlerRegistration addCloseClickHandler(CloseClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(CloseClickEvent.class));
    }

    public HandlerRegistration addMinimizeClickHandler(MinimizeClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(MinimizeClickEvent.class));
    }

    public void setAutoCenter(boolean value) {
        set("autoCenter", value);
    }

    public void setBodyColor(String value) {
        set("bodyColor", value);
    }

    public void setBodyStyle(String value) {
        set("bodyStyle", value);
    }

    public void setDismissOnEscape(boolean value) {
        set("dismissOnEscape", value);
    }

    public void setDismissOnOutsideClick(boolean value) {
        set("dismissOnOutsideClick", value);
    }

    public void setIsModal(boolean value) {
        set("isModal", value);
    }

    public void setShowCloseButton(boolean value) {
        set("showCloseButton", value);
    }

    public void setShowMaximizeButton(boolean value) {
        set("showMaximizeButton", value);
    }

    public void setShowMinimizeButton(boolean value) {
        set("showMinimizeButton", value);
    }

    public void setShowModalMask(boolean value) {
        set("showModalMask", value);
    }

    public void setShowTitle(boolean value) {
        set("showTitle", value);
    }
}
