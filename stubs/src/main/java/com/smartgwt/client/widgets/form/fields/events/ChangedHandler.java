// Stand-in for the SmartGWT class ChangedHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface ChangedHandler {
    void onChanged(ChangedEvent event);
}
