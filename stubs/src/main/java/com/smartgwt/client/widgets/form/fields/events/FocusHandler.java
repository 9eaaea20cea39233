// Stand-in for the SmartGWT class FocusHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface FocusHandler {
    void onFocus(FocusEvent event);
}
