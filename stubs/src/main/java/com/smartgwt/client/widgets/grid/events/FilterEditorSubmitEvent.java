// Stand-in for the SmartGWT class FilterEditorSubmitEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class FilterEditorSubmitEvent extends BrowserEvent<FilterEditorSubmitHandler> {
    public FilterEditorSubmitEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(FilterEditorSubmitHandler handler) {
        handler.onFilterEditorSubmit(this);
    }
}
