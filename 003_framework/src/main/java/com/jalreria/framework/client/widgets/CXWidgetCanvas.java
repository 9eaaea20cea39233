package com.jalreria.framework.client.widgets;

import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.Canvas;

/**
 * Canvas holding a plain GWT widget (charts of the visualization API, or a label when the API is
 * not loaded).
 */
public class CXWidgetCanvas extends Canvas {

    /**
     * The widget shown; null once the canvas is destroyed.
     */
    protected Widget widget;

    public CXWidgetCanvas(Widget widget, int width, int height) {
        super();
        this.widget = widget;
        setWidth(width);
        setHeight(height);
        addChild(widget);
    }

    /**
     * Width and height in the string form SmartGWT accepts, such as "100%".
     */
    public CXWidgetCanvas(Widget widget, String width, String height) {
        super();
        this.widget = widget;
        setWidth(width);
        setHeight(height);
        addChild(widget);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cleared after super.destroy(). Subclasses reading widget must expect null once the
        // canvas is destroyed.
        widget = null;
    }
}
