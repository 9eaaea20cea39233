// Stand-in for the SmartGWT class DSDataFormat.
package com.smartgwt.client.types;

public enum DSDataFormat {
    CUSTOM, XML
}
