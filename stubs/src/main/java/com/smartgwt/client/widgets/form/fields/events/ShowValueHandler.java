// Stand-in for the SmartGWT class ShowValueHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface ShowValueHandler {
    void onShowValue(ShowValueEvent event);
}
