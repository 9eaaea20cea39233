// Stand-in for the SmartGWT class Offline.
package com.smartgwt.client.util;

public class Offline {

    private static boolean offline;

    public static boolean isOffline() {
        return offline;
    }

    public static void goOnline() {
        offline = false;
    }
}
