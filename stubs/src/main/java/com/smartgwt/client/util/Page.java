// Stand-in for the SmartGWT class Page.
package com.smartgwt.client.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.smartgwt.client.core.KeyIdentifier;

public class Page {

    private static final Map<KeyIdentifier, PageKeyHandler> KEYS = new LinkedHashMap<KeyIdentifier, PageKeyHandler>();
    private static String appImgDir;

    /** Nothing is drawn here: the page has no size. */
    public static int getWidth() {
        return 0;
    }

    public static int getHeight() {
        return 0;
    }

    public static void registerKey(KeyIdentifier keyIdentifier, PageKeyHandler handler) {
        KEYS.put(keyIdentifier, handler);
    }

    public static void setAppImgDir(String dir) {
        appImgDir = dir;
    }
}
