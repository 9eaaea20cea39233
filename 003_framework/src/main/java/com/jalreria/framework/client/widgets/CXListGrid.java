/*
 * A ListGrid with common defaults: alternating row styles, pages of 50 records, grouping for up to
 * 1000 records, fixed-height rows that do not wrap, and an advanced field picker with a threshold
 * of 30 fields.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.smartgwt.client.widgets.grid.ListGrid;

public class CXListGrid extends ListGrid {

    @SuppressWarnings("deprecation")
    public CXListGrid() {
        super();
        setAlternateRecordStyles(true);
        setDataPageSize(50);
        setShowRollOver(true);
        setGroupByMaxRecords(1000);
        setFixedRecordHeights(true);
        setWrapCells(false);
        setHoverWrap(false);
        setUseAdvancedFieldPicker(true);
        setAdvancedFieldPickerThreshold(30);
        // getConnectedUser is called during construction. Its colour is used when isValeurNonVide
        // accepts it, and otherwise the colour is white.
        setBodyBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP()) ? CxfClientUtils.getConnectedUser()
                .getBgColorAPP() : "white");
    }

    public CXListGrid(int width, int height) {
        this();
        setWidth(width);
        setHeight(height);
    }
}
