// Stand-in for the SmartGWT class Browser.
package com.smartgwt.client.util;

public class Browser {

    public static boolean getIsDesktop() {
        return true;
    }

    public static boolean getIsTablet() {
        return false;
    }
}
