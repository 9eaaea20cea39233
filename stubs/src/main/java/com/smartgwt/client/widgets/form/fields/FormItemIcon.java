// Stand-in for the SmartGWT class FormItemIcon.
package com.smartgwt.client.widgets.form.fields;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;

public class FormItemIcon extends DataClass {

    public HandlerRegistration addFormItemClickHandler(FormItemClickHandler handler) {
        return keepHandler(handler);
    }

    public void setHeight(int height) {
        setAttribute("height", height);
    }

    public void setNeverDisable(boolean neverDisable) {
        setAttribute("neverDisable", neverDisable);
    }

    public void setShowFocused(boolean showFocused) {
        setAttribute("showFocused", showFocused);
    }

    public void setShowOver(boolean showOver) {
        setAttribute("showOver", showOver);
    }

    public void setSrc(String src) {
        setAttribute("src", src);
    }

    public void setWidth(int width) {
        setAttribute("width", width);
    }

    public String getSrc() {
        return getAttribute("src");
    }
}
