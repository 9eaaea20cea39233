// Stand-in for the SmartGWT class SectionHeaderClickEvent.
package com.smartgwt.client.widgets.layout.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class SectionHeaderClickEvent extends BrowserEvent<SectionHeaderClickHandler> {
    public SectionHeaderClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(SectionHeaderClickHandler handler) {
        handler.onSectionHeaderClick(this);
    }

    public SectionStackSection getSection() {
        return (SectionStackSection) values.get("section");
    }
}
