// Stand-in for the SmartGWT class CellFormatter.
package com.smartgwt.client.widgets.grid;

public interface CellFormatter {
    String format(Object value, ListGridRecord record, int rowNum, int colNum);
}
