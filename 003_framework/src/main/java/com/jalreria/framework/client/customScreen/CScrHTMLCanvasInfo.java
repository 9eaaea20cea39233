/*
 * Model for an HTML canvas component on a custom screen: an optional HTML id, a pixel size, a flag
 * to hide it in edit mode and a row span. The copy constructor copies all these fields on top of
 * the base-class copy. getProperties and setProperties exchange the id, size and hide flag through
 * a map for a properties editor. rowSpan is not in that map, so it changes only through its setter
 * or a copy.
 */
package com.jalreria.framework.client.customScreen;

import java.util.HashMap;
import java.util.Map;

public class CScrHTMLCanvasInfo extends CScrBaseComponentInfo {

    private Integer cxsHtmlId;
    private int width;
    private int height;
    private boolean hiddenInEdit;

    private int rowSpan;

    /**
     * Defaults: no HTML id, size 0 by 0, shown in edit mode, spanning one row. The 100-pixel
     * minimum applies only in setProperties, not here.
     */
    public CScrHTMLCanvasInfo() {
        this.cxsHtmlId = null;
        this.width = 0;
        this.height = 0;
        this.hiddenInEdit = false;
        this.rowSpan = 1;
    }

    public CScrHTMLCanvasInfo(final CScrHTMLCanvasInfo componentInfo) {
        super(componentInfo);
        this.cxsHtmlId = componentInfo.cxsHtmlId;
        this.width = componentInfo.width;
        this.height = componentInfo.height;
        this.hiddenInEdit = componentInfo.hiddenInEdit;
        this.rowSpan = componentInfo.rowSpan;
    }

    public Integer getCxsHtmlId() {
        return cxsHtmlId;
    }

    public void setCxsHtmlId(final Integer cxsHtmlId) {
        this.cxsHtmlId = cxsHtmlId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public boolean isHiddenInEdit() {
        return hiddenInEdit;
    }

    public void setHiddenInEdit(final boolean hiddenInEdit) {
        this.hiddenInEdit = hiddenInEdit;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(final int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> result = new HashMap<>();
        result.put("htmlId", cxsHtmlId);
        result.put("width", width);
        result.put("height", height);
        // The key is present only when the flag is set; setProperties reads any value except
        // "true" or "1", including absence, as false.
        if (hiddenInEdit) {
            result.put("hideInEdit", "1");
        }
        return result;
    }

    @Override
    public void setProperties(final Map<String, Object> values) {
        // Values are cast to Integer. htmlId may be null, but a missing width or height fails when
        // unboxed into the int field.
        cxsHtmlId = (Integer) values.get("htmlId");
        width = (Integer) values.get("width");
        // Sizes of 100 or less become 100: 80 gives 100, while 250 stays 250. Height follows the
        // same rule two lines below.
        width = width > 100 ? width : 100;
        height = (Integer) values.get("height");
        height = height > 100 ? height : 100;
        // Accepts "true" (or Boolean true) from the checkbox and the "1" that getProperties writes,
        // so a map sent back unchanged keeps the flag.
        hiddenInEdit = "true".equals(String.valueOf(values.get("hideInEdit"))) || "1".equals(values.get("hideInEdit"));
    }

}
