// Stand-in for the SmartGWT class VerticalAlignment.
package com.smartgwt.client.types;

public enum VerticalAlignment {
    BOTTOM, CENTER, TOP
}
