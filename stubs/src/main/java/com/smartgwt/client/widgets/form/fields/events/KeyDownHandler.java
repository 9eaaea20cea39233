// Stand-in for the SmartGWT class KeyDownHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface KeyDownHandler {
    void onKeyDown(KeyDownEvent event);
}
