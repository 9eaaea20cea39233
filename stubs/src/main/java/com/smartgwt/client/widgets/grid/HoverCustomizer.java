// Stand-in for the SmartGWT class HoverCustomizer.
package com.smartgwt.client.widgets.grid;

public interface HoverCustomizer {
    String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum);
}
