/*
 * Holds the layout settings of one form column: size, column count, view mode, focus and
 * context-menu flags, plus its rows of components and its free-standing widgets. getProperties
 * turns the scalar settings into a string-keyed map, and setProperties reads such a map back, so a
 * properties editor can round-trip them. The rows and widgets lists are handed out live, and
 * callers change them directly. After rows change, resetCols must be called so the column count
 * matches them again. The addRow variants build a row from components, from field ids, or from one
 * field spanning several columns.
 */
package com.jalreria.framework.client.customScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CScrFormInfo implements CScrBaseInfo {

    private String id;
    private int cols;
    private String width;
    private String height;
    private String colWidths;
    private boolean modeView;
    private boolean autoFocus;
    private boolean lockedContextMenu;

    private List<CScrWidgetInfo> widgets;
    private List<CScrRowInfo> rows;

    /**
     * Defaults: one column, width "300" and empty height and column widths. Width is kept as text
     * because the properties map carries it as a string, and setProperties casts it back to
     * String.
     */
    public CScrFormInfo() {
        lockedContextMenu = false;
        id = "";
        cols = 1;
        width = String.valueOf(300);
        height = "";
        colWidths = "";
        modeView = false;
        autoFocus = false;
        widgets = new ArrayList<>();
        rows = new ArrayList<>();
    }

    /**
     * With locked true, the context menu is locked after the defaults are set. With false, the
     * result is the same as the no-argument constructor.
     */
    public CScrFormInfo(final boolean locked) {
        this();
        if (locked) {
            lockContextMenu();
        }
    }

    /**
     * Returns the live list, so changes made by callers, such as drop handlers, change this form
     * directly.
     */
    public List<CScrWidgetInfo> getWidgets() {
        return widgets;
    }

    public List<CScrRowInfo> getRows() {
        return rows;
    }

    public boolean isModeView() {
        return modeView;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(final int colsParam) {
        cols = colsParam;
    }

    /**
     * Sets cols to the widest row. A field counts as its colspan and any other component counts as
     * one column. Starting at 1 means an empty form still has one column. Example: rows [field
     * colspan 2, blank] and [field] measure 3 and 1, so cols becomes 3.
     */
    public void resetCols() {
        cols = 1;
        for (final CScrRowInfo row : getRows()) {
            final List<CScrBaseComponentInfo> rowComponents = row.getComponents();
            int rowCols = 0;
            for (final CScrBaseComponentInfo baseComponent : rowComponents) {
                rowCols += baseComponent instanceof CScrFieldInfo ?
                        ((CScrFieldInfo)baseComponent).getColspan() : 1;
            }
            cols = rowCols > cols ? rowCols : cols;
        }
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(final String widthParam) {
        width = widthParam;
    }

    public void setModeView(final boolean modeViewParam) {
        modeView = modeViewParam;
    }

    public void setWidgets(final List<CScrWidgetInfo> widgetsParam) {
        widgets = widgetsParam;
    }

    public void setRows(final List<CScrRowInfo> rowsParam) {
        rows = rowsParam;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> result = new HashMap<>();
        result.put("width", width);
        result.put("height", height);
        // View mode travels as the string "1" or "0". setProperties treats only "1" as view mode.
        result.put("mode", modeView ? "1" : "0");
        result.put("autoFocus", autoFocus);
        result.put("cols", String.valueOf(cols));
        result.put("colw", colWidths);
        // Stored as a Boolean, while mode and cols are stored as strings.
        result.put("lckCtextMenu", isLockedContextMenu());
        return result;
    }

    @Override
    public void setProperties(final Map<String, Object> values) {
        // width, height and colw are cast to String, so a non-string value throws
        // ClassCastException, and a missing key leaves the field null.
        width = (String) values.get("width");
        height = (String) values.get("height");
        modeView = "1".equals(values.get("mode"));
        // String.valueOf accepts either a Boolean or the string "true". A missing key becomes
        // "null", which parses as false.
        autoFocus = Boolean.parseBoolean(String.valueOf(values.get("autoFocus")));
        // Parsed as a double and then truncated, so "2.0" gives 2 and "2.7" gives 2. A missing key
        // or non-numeric text throws.
        cols = (int) Double.parseDouble((String) values.get("cols"));
        colWidths = (String) values.get("colw");
        lockedContextMenu = Boolean.parseBoolean(String.valueOf(values.get("lckCtextMenu")));

    }

    /**
     * Components go into the new row in argument order. With no arguments, an empty row is still
     * added. cols is not updated here.
     */
    public void addRow(final CScrBaseComponentInfo... components) {
        final CScrRowInfo row = new CScrRowInfo();
        for (final CScrBaseComponentInfo aComponent : components) {
            row.getComponents().add(aComponent);
        }
        rows.add(row);
    }

    /**
     * Adds a single field spanning colspan columns. Call resetCols afterwards for cols to take the
     * span into account.
     */
    public void addRow(final String id, final int colspan) {
        final CScrRowInfo row = new CScrRowInfo();
        row.getComponents().add(new CScrFieldInfo(id).setColspan(colspan));
        rows.add(row);
    }

    public void addRow(final String... componentsIds) {
        final CScrRowInfo row = new CScrRowInfo();
        for (final String id : componentsIds) {
            // A null id becomes a blank placeholder, so addRow("a", null, "b") gives field, blank,
            // field.
            row.getComponents().add(id != null ? new CScrFieldInfo(id) : new CScrBlankInfo());
        }
        rows.add(row);

    }

    /**
     * Puts each id on its own one-field row. Unlike addRow(String...), a null id is passed to the
     * field constructor rather than turned into a blank.
     */
    public void addRows(final String... componentsIds) {
        for (final String id : componentsIds) {
            final CScrRowInfo row = new CScrRowInfo();
            row.getComponents().add(new CScrFieldInfo(id));
            rows.add(row);
        }
    }

    /**
     * Only sets the flag. It can be cleared again only through setProperties.
     */
    public void setAutoFocus() {
        autoFocus = true;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(final String height) {
        this.height = height;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns this so the call can be chained.
     */
    public CScrFormInfo setId(final String id) {
        this.id = id;
        return this;
    }

    public String getColWidths() {
        return colWidths;
    }

    public void setColWidths(final String colWidths) {
        this.colWidths = colWidths;
    }

    public boolean isLockedContextMenu() {
        return lockedContextMenu;
    }

    /**
     * Only sets the flag. setProperties is the only way to clear it.
     */
    public void lockContextMenu() {
        lockedContextMenu = true;
    }
}
