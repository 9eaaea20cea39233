// Stand-in for the SmartGWT class SectionHeaderClickHandler.
package com.smartgwt.client.widgets.layout.events;

import com.google.gwt.event.shared.EventHandler;

public interface SectionHeaderClickHandler extends EventHandler {
    void onSectionHeaderClick(SectionHeaderClickEvent event);
}
