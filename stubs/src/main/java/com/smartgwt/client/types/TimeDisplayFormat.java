// Stand-in for the SmartGWT class TimeDisplayFormat.
package com.smartgwt.client.types;

public enum TimeDisplayFormat {
    TOSHORT24HOURTIME, TOSHORTPADDED24HOURTIME
}
