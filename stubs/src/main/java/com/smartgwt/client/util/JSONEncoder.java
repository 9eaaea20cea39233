// Stand-in for the SmartGWT class JSONEncoder.
package com.smartgwt.client.util;

import java.util.Collection;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.types.JSONDateFormat;

public class JSONEncoder {

    private JSONDateFormat dateFormat;

    public void setDateFormat(JSONDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** Writes maps, collections, arrays, strings, numbers and booleans as JSON text. */
    public String encode(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private void write(StringBuilder sb, Object value) {
        if (value == null || value instanceof JavaScriptObject) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection || value instanceof Object[]) {
            sb.append('[');
            String sep = "";
            for (Object o : value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            // Dates become quoted toString text whatever date format is set, and only backslash
            // and quote are escaped; SmartGWT honours the date format and escapes newlines too.
            sb.append('"').append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
    }
}
