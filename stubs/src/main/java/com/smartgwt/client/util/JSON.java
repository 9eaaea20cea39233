// Stand-in for the SmartGWT class JSON.
package com.smartgwt.client.util;

import com.google.gwt.core.client.JavaScriptObject;

public class JSON {

    /** No JavaScript runs here: there is no JavaScript object to encode. */
    public static String encode(JavaScriptObject object) {
        return null;
    }

    /** No JavaScript runs here: there is no JavaScript object to decode into. */
    public static JavaScriptObject decode(String jsonString) {
        return null;
    }
}
