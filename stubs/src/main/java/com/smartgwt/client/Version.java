// Stand-in for the SmartGWT class Version.
package com.smartgwt.client;

import java.util.Date;

public class Version {

    /**
     * Both values are fixed in this stub; SmartGWT reports the version and build date of its jar.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static Date getBuildDate() {
        return new Date(0);
    }
}
