// Stand-in for the SmartGWT class DataClass.
package com.smartgwt.client.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.HandlerRegistration;

public class DataClass {

    /**
     * Attributes live only in this Java map. In SmartGWT they are properties of the underlying
     * JavaScript object.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    private JavaScriptObject jsObj;
    private final List<Object> handlers = new ArrayList<Object>();

    public DataClass() {
    }

    public DataClass(Map<?, ?> values) {
        if (values != null) {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                attributes.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public void setAttribute(String property, Object value) {
        attributes.put(property, value);
    }

    public void setAttribute(String property, String value) {
        attributes.put(property, value);
    }

    public Object getAttributeAsObject(String property) {
        return attributes.get(property);
    }

    public String getAttribute(String property) {
        Object v = attributes.get(property);
        return v == null ? null : String.valueOf(v);
    }

    public String getAttributeAsString(String property) {
        return getAttribute(property);
    }

    public Integer getAttributeAsInt(String property) {
        Object v = attributes.get(property);
        if (v == null || v instanceof Integer) {
            return (Integer) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    public Double getAttributeAsDouble(String property) {
        Object v = attributes.get(property);
        if (v == null || v instanceof Double) {
            return (Double) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : Double.valueOf(s);
    }

    public Boolean getAttributeAsBoolean(String property) {
        Object v = attributes.get(property);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        return Boolean.valueOf(String.valueOf(v));
    }

    public Date getAttributeAsDate(String property) {
        return (Date) attributes.get(property);
    }

    @SuppressWarnings("rawtypes")
    public Map getAttributeAsMap(String property) {
        return (Map) attributes.get(property);
    }

    public JavaScriptObject getAttributeAsJavaScriptObject(String property) {
        Object v = attributes.get(property);
        return v instanceof JavaScriptObject ? (JavaScriptObject) v : null;
    }

    @SuppressWarnings("rawtypes")
    public Map toMap() {
        return new LinkedHashMap<String, Object>(attributes);
    }

    /** Keeps a handler; nothing fires it here (nothing is drawn). */
    protected HandlerRegistration keepHandler(final Object handler) {
        handlers.add(handler);
        return new HandlerRegistration() {
            public void removeHandler() {
                handlers.remove(handler);
            }
        };
    }

    /** No JavaScript runs here: the object is only kept. */
    public void setJsObj(JavaScriptObject jsObj) {
        // Unlike SmartGWT, which reads the attributes from the object set here, this stub leaves
        // the attribute map as it was.
        this.jsObj = jsObj;
    }

    public JavaScriptObject getJsObj() {
        return jsObj;
    }
}
