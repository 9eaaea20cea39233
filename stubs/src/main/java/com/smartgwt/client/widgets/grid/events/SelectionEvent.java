// Stand-in for the SmartGWT class SelectionEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class SelectionEvent extends BrowserEvent<SelectionChangedHandler> {
    public SelectionEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(SelectionChangedHandler handler) {
        handler.onSelectionChanged(this);
    }

    public ListGridRecord[] getSelection() {
        return (ListGridRecord[]) values.get("selection");
    }
}
