// Stand-in for the SmartGWT class HeaderControls.
package com.smartgwt.client.types;

public enum HeaderControls {
    CLOSE_BUTTON, HEADER_ICON, HEADER_LABEL, MAXIMIZE_BUTTON
}
