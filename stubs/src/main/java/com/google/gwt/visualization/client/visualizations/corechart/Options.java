// Stand-in for the gwt-visualization class Options (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.core.client.JsArrayString;

public class Options {

    /**
     * Options here keeps its values in a Java map; the library's Options is a JavaScript object.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    protected Options() {
    }

    public static Options create() {
        return new Options();
    }

    protected void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = values.get(name);
        return v == null ? null : String.valueOf(v);
    }

    public void setWidth(int width) {
        set("width", width);
    }

    public void setHeight(int height) {
        set("height", height);
    }

    public void setTitle(String title) {
        set("title", title);
    }

    public void setColors(JsArrayString colors) {
        set("colors", colors);
    }

    public void setIsStacked(boolean isStacked) {
        set("isStacked", isStacked);
    }
}
