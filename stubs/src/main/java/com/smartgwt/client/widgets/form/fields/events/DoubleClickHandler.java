// Stand-in for the SmartGWT class DoubleClickHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface DoubleClickHandler {
    void onDoubleClick(DoubleClickEvent event);
}
