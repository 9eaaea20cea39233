// Stand-in for the SmartGWT class JSONDateFormat.
package com.smartgwt.client.types;

public enum JSONDateFormat {
    DATE_CONSTRUCTOR
}
