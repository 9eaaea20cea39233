// Stand-in for the SmartGWT class PortalLayout.
package com.smartgwt.client.widgets.layout;

import java.util.ArrayList;
import java.util.List;

import com.smartgwt.client.types.Overflow;

public class PortalLayout extends Layout {
    private final List<List<Portlet>> columns = new ArrayList<>();

    public void setNumColumns(int numColumns) {
        while (columns.size() < numColumns) {
            columns.add(new ArrayList<>());
        }
        while (columns.size() > numColumns) {
            columns.remove(columns.size() - 1);
        }
    }

    public int getNumColumns() {
        return columns.size();
    }

    public void addColumn(int index) {
        columns.add(index, new ArrayList<>());
    }

    public void removeColumn(int index) {
        columns.remove(index);
    }

    public void addPortlet(Portlet portlet, int colNum, int rowNum) {
        addPortlet(portlet, colNum, rowNum, 0);
    }

    /**
     * In this stub rowOffset is ignored and each portlet gets a row of its own, so every inner
     * array from getPortletArray has one element; in SmartGWT a row can hold several portlets side
     * by side, and rowOffset places the portlet within that row.
     */
    public void addPortlet(Portlet portlet, int colNum, int rowNum, int rowOffset) {
        setNumColumns(Math.max(getNumColumns(), colNum + 1));
        addChild(portlet);
        List<Portlet> column = columns.get(colNum);
        column.add(Math.min(rowNum, column.size()), portlet);
    }

    public void removePortlet(Portlet portlet) {
        children.remove(portlet);
        for (List<Portlet> column : columns) {
            column.remove(portlet);
        }
    }

    public Portlet[] getPortlets() {
        List<Portlet> all = new ArrayList<>();
        for (List<Portlet> column : columns) {
            all.addAll(column);
        }
        return all.toArray(new Portlet[0]);
    }

    public Portlet[][][] getPortletArray() {
        Portlet[][][] result = new Portlet[columns.size()][][];
        for (int c = 0; c < columns.size(); c++) {
            List<Portlet> column = columns.get(c);
            result[c] = new Portlet[column.size()][];
            for (int r = 0; r < column.size(); r++) {
                result[c][r] = new Portlet[] {column.get(r)};
            }
        }
        return result;
    }

    public void setColumnWidth(int colNum, String width) {
        set("columnWidth" + colNum, width);
    }

    /**
     * setColumnWidth stores a String, which fails the Number test, so this stub returns 0 after
     * it; SmartGWT's PortalLayout reports the column's actual width.
     */
    public int getColumnWidth(int colNum) {
        Object v = get("columnWidth" + colNum);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setCanResizeColumns(boolean value) {
        set("canResizeColumns", value);
    }

    public void setCanResizePortlets(boolean value) {
        set("canResizePortlets", value);
    }

    public void setColumnBorder(String value) {
        set("columnBorder", value);
    }

    public void setColumnOverflow(Overflow value) {
        set("columnOverflow", value);
    }

    public void setPreventColumnUnderflow(boolean value) {
        set("preventColumnUnderflow", value);
    }

    public void setShowColumnMenus(boolean value) {
        set("showColumnMenus", value);
    }
}
