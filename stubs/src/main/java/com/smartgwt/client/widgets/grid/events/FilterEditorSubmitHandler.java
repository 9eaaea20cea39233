// Stand-in for the SmartGWT class FilterEditorSubmitHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface FilterEditorSubmitHandler extends EventHandler {
    void onFilterEditorSubmit(FilterEditorSubmitEvent event);
}
