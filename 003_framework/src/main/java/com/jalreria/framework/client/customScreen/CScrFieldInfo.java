package com.jalreria.framework.client.customScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Field placed in a dynamic form row: a forced title, width, column and row spans, and disabled
 * and required flags.
 */
public class CScrFieldInfo extends CScrBaseComponentInfo {

    /**
     * title or forced title if not empty.
     */
    private String forcedTitle = "";

    /**
     * width in pixel (empty=auto)
     */
    private String width = "";

    /**
     * colspan (1 to column count)
     */
    private int colspan = 1;

    /**
     * rowspan (1 min)
     */
    private int rowspan = 1;

    /**
     * is disabled for read-only form.
     */
    private boolean disabled = false;

    /**
     * required.
     */
    private boolean required;
    
    /**
     * constructor.
     * 
     * @param id
     *            id
     */
    public CScrFieldInfo(String id) {
        this();
        setId(id);
    }

    /**
     * constructor.
     */
    public CScrFieldInfo() {
        super();
    }

    /**
     * Width for the field (defined in pixel)
     * 
     * @return width
     */
    public String getWidth() {
        return width;
    }

    /**
     * get colspan (1 min).
     * 
     * @return colspan
     */
    public int getColspan() {
        return colspan;
    }

    /**
     * is field disabled.
     * 
     * @return true. false
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * set colspan.
     * 
     * @param colspan
     *            colspan min (>0)
     * @return this field info
     */
    public CScrFieldInfo setColspan(int colspan) {
        this.colspan = colspan;
        return this;
    }

    /**
     * define disabled state for readonly forms.
     * 
     * @param disabled
     *            true=read only field
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * define width.
     * 
     * @param width
     *            width
     * @return this field info
     */
    public CScrFieldInfo setWidth(String width) {
        this.width = width;
        return this;
    }

    /**
     * define width.
     * 
     * @param width
     *            width in pixel
     * @return this field info
     */
    public CScrFieldInfo setWidth(int width) {
        this.width = String.valueOf(width);
        return this;
    }

    /**
     * define required state for forms.
     * 
     * @param required
     *            true=field is required
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * is required.
     * 
     * @return true. false
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseComponentInfo#isAlowMultipleInstances()
     */
    @Override
    public boolean isAlowMultipleInstances() {
        // A given field can be placed only once on a screen.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseInfo#getProperties()
     */
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Disabled is written only when true, and setProperties treats a missing key as false.
        if (disabled) {
            result.put("disabled", "true");
        }
        // Keys must match those read in setProperties, including the capital S in "rowSpan".
        result.put("colspan", colspan);
        result.put("rowSpan", rowspan);
        result.put("width", width);
        // A blank forced title is left out, so the editor falls back to the base title.
        if ((forcedTitle != null) && (forcedTitle.trim().length() > 0)) {
            result.put("title", forcedTitle);
        }

        return result;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseInfo#setProperties(java.util.Map)
     */
    @Override
    public void setProperties(Map<String, Object> values) {
        // Values may come back as strings or numbers, so the spans go through String.valueOf
        // before parsing. A missing span key makes parseInt throw.
        disabled = "true".equals(String.valueOf(values.get("disabled")));
        // A missing width or title becomes null here instead of an empty string, which is why
        // readers check forcedTitle for null.
        width = (String) values.get("width");
        colspan = Integer.parseInt(String.valueOf(values.get("colspan")));
        rowspan = Integer.parseInt(String.valueOf(values.get("rowSpan")));
        forcedTitle = (String) values.get("title");
    }

    /**
     * get rowspan.
     * 
     * @return rowspan
     */
    public int getRowspan() {
        return rowspan;
    }

    /**
     * set rowspan.
     * 
     * @param rowspan
     *            rowspan
     * @return this field info
     */
    public CScrFieldInfo setRowspan(int rowspan) {
        this.rowspan = rowspan;
        return this;
    }

    /**
     * return forced title defined in forms or <code>null</code> if not initialized.
     * 
     * @return title
     */
    public String getForcedTitle() {
        return forcedTitle;
    }

    /**
     * define forced title.
     * 
     * @param forcedTitle
     *            title
     */
    public void setForcedTitle(String forcedTitle) {
        this.forcedTitle = forcedTitle;
    }
}
