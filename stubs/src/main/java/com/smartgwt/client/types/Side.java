// Stand-in for the SmartGWT class Side.
package com.smartgwt.client.types;

public enum Side {
    BOTTOM, TOP
}
