// Stand-in for the SmartGWT class ClickHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface ClickHandler {
    void onClick(ClickEvent event);
}
