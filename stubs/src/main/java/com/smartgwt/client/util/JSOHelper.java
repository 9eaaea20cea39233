// Stand-in for the SmartGWT class JSOHelper.
package com.smartgwt.client.util;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;

/** No JavaScript runs here: there are no JavaScript objects to read or write. */
public class JSOHelper {

    public static JavaScriptObject createJavaScriptArray() {
        return null;
    }

    public static JavaScriptObject convertToJavaScriptDate(Date date) {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public static Map convertToMap(JavaScriptObject jsObj) {
        // Returns a new empty map whatever the argument, where SmartGWT copies the object's
        // properties into it.
        return new LinkedHashMap<String, Object>();
    }

    public static String getAttribute(JavaScriptObject jsObj, String attr) {
        return null;
    }

    public static Date getAttributeAsDate(JavaScriptObject jsObj, String attr) {
        return null;
    }

    public static JavaScriptObject getAttributeAsJavaScriptObject(JavaScriptObject jsObj, String attr) {
        return null;
    }

    public static void setAttribute(JavaScriptObject jsObj, String attr, Object value) {
    }

    public static void apply(JavaScriptObject source, JavaScriptObject destination) {
    }

    public static JavaScriptObject cloneObject(JavaScriptObject object) {
        return null;
    }

    public static void addProperties(JavaScriptObject destination, JavaScriptObject source) {
    }
}
