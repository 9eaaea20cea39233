// Stand-in for the SmartGWT class DataChangedHandler.
package com.smartgwt.client.data.events;

public interface DataChangedHandler {
    void onDataChanged(DataChangedEvent event);
}
